package j.v.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converter factory that serializes request bodies and parses response bodies through the single
 * Gson instance it is built with.
 */
public final class a_2 extends Converter.Factory {
  private final Gson a;

  private a_2(Gson gson) {
    this.a = gson;
  }

  /**
   * Rejects null up front so a missing Gson fails here rather than on the first request.
   */
  public static a_2 f(Gson gson) {
    if (gson == null) throw new NullPointerException("gson == null");
    return new a_2(gson);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(
      Type type,
      Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations,
      Retrofit retrofit
  ) {
    // The adapter is resolved once per declared type, when the converter is created, not on each
    // call.
    TypeAdapter adapter = a.getAdapter(TypeToken.get(type));

    return new b_2<>(a, adapter);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(
      Type type,
      Annotation[] annotations,
      Retrofit retrofit
  ) {
    TypeAdapter adapter = a.getAdapter(TypeToken.get(type));
    return new c_2<>(a, adapter);
  }
}
