package j.v.a;

import d.a.c.Gson;
import d.a.c.TypeAdapter;
import d.a.c.a0.JsonWriter;

import h.MediaType;
import h.RequestBody;

import i.Buffer;

import j.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Writes a value as UTF-8 JSON into an in-memory buffer and wraps the bytes as a request body.
 */
final class b_2<T> implements Converter<T, RequestBody> {
  private static final MediaType c = MediaType.c("application/json; charset=UTF-8");
  private static final Charset d = Charset.forName("UTF-8");

  private final TypeAdapter<T> b;
  private final Gson a;

  b_2(Gson gson, TypeAdapter<T> adapter) {
    this.a = gson;
    this.b = adapter;
  }

  @Override
  public RequestBody convert(T value) throws IOException {
    Buffer buffer = new Buffer();
    // The writer must use the same charset that the media type announces, or non-ASCII text would
    // be sent mislabelled.
    Writer writer = new OutputStreamWriter(buffer.outputStream(), d);
    JsonWriter jsonWriter = a.newJsonWriter(writer);
    b.write(jsonWriter, value);
    // Closing flushes the writer chain; without it the buffer may still lack the tail of the JSON
    // when its bytes are read.
    jsonWriter.close();
    return RequestBody.create(c, buffer.Q());
  }
}
