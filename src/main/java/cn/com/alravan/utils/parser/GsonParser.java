/*
 * Adapts Gson to the Parser interface: deserialize reads JSON from a Reader into the configured
 * class, and serialize writes an object out as JSON of that class. setGson and setClazz must both
 * be called before either method.
 */
package cn.com.alravan.utils.parser;

import com.google.gson.Gson;

import java.io.Reader;

/**
 * 基于Gson的解析器
 * @param <T>   解析后的对象泛型
 */
public abstract class GsonParser<T> implements Parser<T> {

    private Gson gson;
    private Class<T> clazz;

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T deserialize(Reader reader) {
        return gson.fromJson(reader, clazz);
    }

    @Override
    public String serialize(T object) {
        return gson.toJson(object, clazz);
    }
}
