/*
 * Wraps one shared Gson instance, created lazily by getInstance, to turn objects into JSON and
 * back, including lists whose element type is given as a Class.
 */
package net.cybelia.guess.movie.util;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    private static JsonUtils mInstance;

    public static JsonUtils getInstance() {
        if (mInstance == null) {
            mInstance = new JsonUtils();
        }
        return mInstance;
    }

    private Gson mGson;

    private JsonUtils() {
        mGson = new Gson();
    }

    /**
     * Any exception is printed and yields null, so callers cannot tell a failure from a null
     * result; toObject behaves the same way.
     */
    public String toJson(Object object) {
        String json = null;
        try {
            json = mGson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public <T> T toObject(String json, Class<T> clas) {
        try {
            return mGson.fromJson(json, clas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A Class alone cannot express List<T>, so the type built here tells Gson to read a JSON array
     * as a List of clas elements; on failure the method returns null.
     */
    public <T> List<T> toList(String json, Class clas) {
        try {
            ParameterizedTypeImpl type = new ParameterizedTypeImpl(clas);
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private class ParameterizedTypeImpl implements ParameterizedType {
        private Class clas;

        public ParameterizedTypeImpl(Class clas) {
            this.clas = clas;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clas};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            // List is a top-level type, so there is no owner type.
            return null;
        }
    }
}
