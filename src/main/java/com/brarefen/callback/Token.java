/*
 * Declares an empty serializable marker type that adds no methods of its own.
 */
package com.brarefen.callback;

import java.io.Serializable;

public interface Token extends Serializable {
}
