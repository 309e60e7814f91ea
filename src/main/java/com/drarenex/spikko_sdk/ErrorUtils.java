package com.drarenex.spikko_sdk;

import com.drarenex.spikko_sdk.api.models.SpikkoError;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Turns an unsuccessful Retrofit response into the server's SpikkoError, using the same converter
 * as the successful bodies. Never returns null, and the error always has a description.
 */
public class ErrorUtils {

    private final Retrofit retrofit;

    public ErrorUtils(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public SpikkoError parseError(Response<?> response) {
        SpikkoError error = null;
        ResponseBody body = response.errorBody();
        if (body != null) {
            Converter<ResponseBody, SpikkoError> converter =
                    retrofit.responseBodyConverter(SpikkoError.class, new Annotation[0]);
            try {
                error = converter.convert(body);
            } catch (Exception ignored) {
                // not the server's error JSON: described from the status below
            }
        }
        if (error == null) {
            error = new SpikkoError();
        }
        if (error.getDescription() == null || error.getDescription().isEmpty()) {
            String message = response.message();
            error.setDescription(response.code() + (message == null || message.isEmpty() ? "" : " " + message));
        }
        return error;
    }
}
