package com.quavetia.app.base.bo.net;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * action only and no result.
 */
public class ResponseEmpty {

    /**
     * Retrofit converter factory for endpoints whose reply is declared as ResponseEmpty, so the
     * body is never parsed (only closed).
     */
    public static class ResponseEmptyConverter extends Converter.Factory {

        public static ResponseEmptyConverter create(){
            return new ResponseEmptyConverter();
        }

        private ResponseEmptyConverter(){

        }

        @Override
        public Converter<ResponseBody, ResponseEmpty> responseBodyConverter(
                Type type, Annotation[] annotations,
                Retrofit retrofit) {
            // Only claims the exact ResponseEmpty type; returning null lets Retrofit ask the next
            // registered factory for any other type.
            if (ResponseEmpty.class.equals(type)) {
                return new Converter<ResponseBody, ResponseEmpty>() {
                    @Override
                    public ResponseEmpty convert(ResponseBody value) throws IOException {
                        // The body is not read, but closed so its connection is released.
                        value.close();
                        return new ResponseEmpty();
                    }
                };
            }
            return null;
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(
                Type type, Annotation[] parameterAnnotations,
                Annotation[] methodAnnotations, Retrofit retrofit) {
            // Null means this factory never encodes request bodies, leaving them to other
            // factories.
            return null;
        }

        @Override
        public Converter<?, String> stringConverter(
                Type type, Annotation[] annotations,
                Retrofit retrofit) {
            // Use default String conversion.
            return null;
        }
    }
}
