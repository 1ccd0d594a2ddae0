package j.v.a;

import d.a.c.Gson;
import d.a.c.TypeAdapter;
import d.a.c.m;
import d.a.c.a0.JsonReader;
import d.a.c.a0.JsonToken;
import d.a.c.a0.MalformedJsonException;

import h.ResponseBody;

import j.Converter;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * Parses a response body with the given adapter and demands the whole body be one JSON value.
 */
final class c_2<T> implements Converter<ResponseBody, T> {
  private final TypeAdapter<T> b;
  private final Gson a;

  c_2(Gson gson, TypeAdapter<T> adapter) {
    this.a = gson;
    this.b = adapter;
  }

  @Override
  public T convert(ResponseBody value)
          throws MalformedJsonException, MalformedURLException, UnknownHostException {
    JsonReader jsonReader = a.newJsonReader(value.charStream());
    try {
      T result = b.read(jsonReader);
      // Trailing content after the value is treated as an error, so a body holding two documents
      // is not silently cut short.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new m("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // The body is closed whether parsing succeeds or throws, releasing the underlying
      // connection.
      value.close();
    }
  }
}
