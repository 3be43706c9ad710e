/*
 * Declares ElvCityAdapter as an empty class with no fields or methods.
 */
package cn.lorlemex.xwatch.ui.adapter;

public class ElvCityAdapter {
}
