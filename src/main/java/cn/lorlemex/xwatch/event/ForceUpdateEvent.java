/*
 * Has no fields, constructors or methods of its own.
 */
package cn.lorlemex.xwatch.event;

public class ForceUpdateEvent {
	//强制更新事件，作为标记使用
}
