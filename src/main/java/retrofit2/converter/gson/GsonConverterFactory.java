/*
 * Lets Retrofit turn request objects into JSON bodies and JSON response bodies into objects, both
 * through one Gson instance. For each type Retrofit asks about, the factory gets a Gson
 * TypeAdapter and wraps it in a request or response converter from this package.
 */
package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends Converter.Factory {
  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  public static GsonConverterFactory create(Gson gson) {
    // Rejects null at once, so both converters can use gson without checking it.
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(
      Type type,
      Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations,
      Retrofit retrofit
  ) {
    // The annotations are ignored; any type Gson can adapt gets a JSON body converter.
    TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));

    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(
      Type type,
      Annotation[] annotations,
      Retrofit retrofit
  ) {
    TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
    // Each call builds a new converter around the adapter Gson returns for the type.
    return new GsonResponseBodyConverter<>(gson, adapter);
  }
}
