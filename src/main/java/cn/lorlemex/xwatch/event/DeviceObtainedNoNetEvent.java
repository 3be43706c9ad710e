/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package cn.lorlemex.xwatch.event;

public class DeviceObtainedNoNetEvent {
	//网络连接不上时的event事件
}
