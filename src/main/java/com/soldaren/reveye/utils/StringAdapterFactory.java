/*
 * Gson factory that hands every String value to StringTypeAdapter; returning null for any other
 * type tells Gson to try its next factory.
 */
package com.soldaren.reveye.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.soldaren.reveye.retrofit.StringTypeAdapter;

/**
 * Gson factory that supplies a custom adapter for String values.
 */
public class StringAdapterFactory<T> implements TypeAdapterFactory {

  public StringAdapterFactory() {
  }

  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    if ( type.getRawType() != String.class ) {
      return null;
    }

    // The unchecked cast holds because T can only be String here.
    return (TypeAdapter<T>) new StringTypeAdapter();
  }
}
