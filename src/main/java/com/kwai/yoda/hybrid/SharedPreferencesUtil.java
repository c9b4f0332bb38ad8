/*
 * Wraps one private SharedPreferences file for the hybrid module, with typed getters and setters
 * plus JSON storage of objects, lists and maps through GsonUtil. The preference instance is
 * created on first use and then cached. putString, and every JSON put that goes through it,
 * commits on an Async worker, while the boolean, long and int puts commit on the caller's thread.
 * As a result, a read right after putString may still see the old value. JSON reads rebuild the
 * generic type with TypeToken and turn failures into null, or into an empty map for getMap.
 */
package com.kwai.yoda.hybrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.kwai.middleware.azeroth.async.Async;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.yoda.util.GsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SharedPreferencesUtil {
  // SharedPreferences名称
  static String SP_DATA_NAME = "yoda_hybrid_sp";
  private static SharedPreferences sSharedPreferences;

  /**
   * Synchronized so that concurrent first calls create a single instance; the first caller's
   * context is the one used.
   */
  private static synchronized SharedPreferences getSp(Context context) {
    if (sSharedPreferences == null) {
      sSharedPreferences = context.getSharedPreferences(SP_DATA_NAME, Context.MODE_PRIVATE);
    }
    return sSharedPreferences;
  }

  public static void putString(final Context context, final String key, final String value) {
    Async.submit(
        new Runnable() {
          @Override
          public void run() {
            final SharedPreferences.Editor editor = getSp(context).edit();
            editor.putString(key, value);
            // commit blocks the Async worker until the write finishes; the caller gets no result
            // or error back.
            editor.commit();
          }
        });
  }

  public static String getString(Context context, String key) {
    // A missing key reads as an empty string.
    return getSp(context).getString(key, "");
  }

  public static String getString(Context context, String key, String defaultValue) {
    return getSp(context).getString(key, defaultValue);
  }

  /**
   * 存放Boolean变量
   *
   * @param key KEY
   * @param value VALUE
   */
  public static void putBoolean(Context context, String key, boolean value) {
    // commit writes synchronously, blocking the calling thread until the write finishes.
    final SharedPreferences.Editor editor = getSp(context).edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * 获取Boolean变量，不存在时返回defaultValue
   *
   * @param key KEY
   */
  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    return getSp(context).getBoolean(key, defaultValue);
  }

  /**
   * 存放Long变量
   *
   * @param key KEY
   * @param value VALUE
   */
  public static void putLong(Context context, String key, long value) {
    final SharedPreferences.Editor editor = getSp(context).edit();
    editor.putLong(key, value);
    editor.commit();
  }

  /**
   * 获取Long变量，不存在时返回defaultValue
   *
   * @param key KEY
   */
  public static long getLong(Context context, String key, long defaultValue) {
    return getSp(context).getLong(key, defaultValue);
  }

  /**
   * 存放int变量
   *
   * @param context ctx
   * @param key KEY
   * @param value VALUE
   */
  public static void putInt(Context context, String key, int value) {
    final SharedPreferences.Editor editor = getSp(context).edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * 获取int变量，不存在时返回defaultValue
   *
   * @param context ctx
   * @param key KEY
   */
  public static int getInt(Context context, String key, int defaultValue) {
    return getSp(context).getInt(key, defaultValue);
  }
  // 存取object类型数据
  public static <T extends Serializable> void putObject(Context context, String key, T object) {
    try {
      // Exceptions caught here come only from serializing; the write itself runs later on the
      // Async worker.
      putJson(context, key, object);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static <T extends Serializable> T getObject(Context context, String key, Class<T> clazz) {
    try {
      return get(context, key, clazz);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  // 存取arraylist类型数据
  public static void putList(Context context, String key, List<? extends Serializable> list) {
    try {
      putJson(context, key, list);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  // 注意这个方法，缓存中要存对应类型的，类型不对会解析报错
  public static <E extends Serializable> List<E> getList(Context context, String key, Class<E> e) {
    try {
      // For example, getList(ctx, "k", String.class) parses with the type List<String>; if parsing
      // the stored JSON fails, null is returned.
      return get(context, key, TypeToken.getParameterized(List.class, e).getType());
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    return null;
  }
  // 存取hashmap类型数据
  public static <K extends Serializable, V extends Serializable> void putMap(
      Context context, String key, Map<K, V> map) {
    try {
      putJson(context, key, map);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static <K extends Serializable, V extends Serializable> Map<K, V> getMap(
      Context context, String key, Class<K> k, Class<V> v) {
    try {
      Map<K, V> mapObject = get(context, key, TypeToken.getParameterized(Map.class, k, v).getType());
      // getMap never returns null; a missing or unparsable value reads as an empty HashMap.
      return mapObject == null ? new HashMap<>() : mapObject;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new HashMap<>();
  }

  private static <T> void putJson(Context context, String key, T object) {
    // A null value writes nothing, so the previously stored value stays.
    if (object == null) {
      return;
    }
    putString(context, key, GsonUtil.toJson(object));
  }

  @Deprecated
  private static void put(Context context, String key, Object object) throws IOException {
    if (object == null) {
      return;
    }
    // 将对象序列化为byte
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject(object);
    String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
    baos.close();
    oos.close();
    // 保存该byte数组
    putString(context, key, objectVal);
  }

  /**
   * Reads the raw string ("" when the key is missing) and hands it to GsonUtil with the full
   * generic type; any exception becomes null.
   */
  private static <T> T get(Context context, String key, Type type) {
    String jsonValue = getString(context, key);
    try {
      return GsonUtil.fromJson(jsonValue, type);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Deprecated
  private static Object get(Context context, String key) throws IOException, ClassNotFoundException {
    String objectVal = getString(context, key);
    if (TextUtils.isEmpty(objectVal)) {
      return null;
    }
    byte[] buffer = Base64.decode(objectVal.getBytes(), Base64.DEFAULT);
    ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
    ObjectInputStream ois = new ObjectInputStream(bais);
    Object obj = ois.readObject();
    bais.close();
    ois.close();
    return obj;
  }
}
