/*
 * Callback for an action that takes any number of arguments of any type and returns nothing.
 */
package com.main.apps.clear;

/**
 * 非抽象的类实现该接口，执行时调用execute()接口，可传入任意参数。
 */
public interface ICommand2 {
	public void execute(Object... params);
}
