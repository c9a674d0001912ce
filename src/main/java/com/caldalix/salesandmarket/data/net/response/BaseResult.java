package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Every response extends this. result is a byte and msg carries the server text. The server's
 * result may be 1/0 or true/false, as in the sample replies; both read as SUCCESS/FAILED.
 */
public class BaseResult {
    @JsonAdapter(ResultAdapter.class)
    public byte result;
    public String msg;

    public static class ResultAdapter extends TypeAdapter<Byte> {
        @Override
        public void write(JsonWriter out, Byte value) throws IOException {
            out.value(value);
        }

        @Override
        public Byte read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.BOOLEAN) {
                return in.nextBoolean() ? ResponseResult.SUCCESS : ResponseResult.FAILED;
            }
            return (byte) in.nextInt();
        }
    }
}
