/*
 * Declares a serializable callback that is handed one result of any type.
 */
package com.brarefen.callback;

import java.io.Serializable;

public interface ResultCallback extends Serializable {

	/**
	 * Implementations must cast or type-check the result themselves.
	 */
	void accept(Object result);

}
