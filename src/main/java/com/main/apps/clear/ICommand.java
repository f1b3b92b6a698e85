/*
 * Callback for an action that takes no arguments and returns nothing.
 */
package com.main.apps.clear;

/**
 * 非抽象的类实现该接口，执行时调用execute()接口。
 */
public interface ICommand {
	public void execute();
}
