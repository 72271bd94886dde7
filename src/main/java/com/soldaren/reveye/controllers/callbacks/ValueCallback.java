package com.soldaren.reveye.controllers.callbacks;

/**
 * Delivers two independent int values through separate methods.
 */
public interface ValueCallback
{
	void onFirstValue(int value);

	void onSecondValue(int value);
}
