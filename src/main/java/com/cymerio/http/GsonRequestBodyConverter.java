/*
 * Serialises a request object to a JSON body encoded as UTF-8. It uses the TypeAdapter chosen by
 * GsonConverterFactory and, in debug builds, logs the JSON.
 */
package com.cymerio.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.cymerio.framework.config.RuntimeInfo;
import com.cymerio.framework.json.GsonUtils;
import com.cymerio.framework.log.KLog;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

/**
 * Gson请求转换器
 */
public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    public static final Charset charset = Charset.forName("UTF-8");
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        // Characters are encoded as UTF-8 through an OutputStreamWriter straight into the
        // in-memory okio Buffer.
        Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the writer's pending characters into the buffer, so this must come
        // before readByteString or the body could be cut short.
        jsonWriter.close();
        if (RuntimeInfo.INSTANCE.getDebug()) {
            // The log serialises the value a second time with GsonUtils.instance rather than the
            // adapter used for the body.
            KLog.INSTANCE.info("HTTP", "request json:" + GsonUtils.instance.toJson(value));
        }
        return RequestBody.create(mediaType, buffer.readByteString());
    }
}
