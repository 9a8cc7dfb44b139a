/*
 * Turns a response body into T in two passes over the same JSON text. It first reads the text as a
 * ResultState and throws AppHttpException when isSuccess is false. Only then does it parse the
 * text with the adapter.
 */
package com.cymerio.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Gson响应转换器
 */
public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // The body stream can be read only once, so it is buffered into a string and both
            // parses use it.
            String json = value.string();
            ResultState state = gson.fromJson(json, ResultState.class);
            //结果状态码异常
            if (!state.isSuccess()) {
                throw new AppHttpException(state);
            }
            T t = adapter.fromJson(json);
            return t;
        } finally {
            // Closes the body on every path, including the failure throw.
            value.close();
        }
    }
}
