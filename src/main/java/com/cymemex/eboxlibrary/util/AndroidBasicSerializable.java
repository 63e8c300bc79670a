/*
 * Gives subclasses file persistence of their own fields through reflection. save walks each class
 * from the runtime one up to this base, excluded, and puts every field without @IgnoreSerializable
 * into a map keyed "ClassName#field". It writes that map with Java object serialization. load
 * reads the map back and assigns each value whose key is present. The file sits in the app's
 * internal files directory unless its name already starts with the external storage path. The two
 * add helpers keep a weighted frequency map and a newest-first list, each with a size cap, and can
 * save after each change.
 */
package com.cymemex.eboxlibrary.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 小白也能用的序列化类
 * <p><b>
 * 只要继承，就能让该类所有字段变成可序列化的字段，用读和写就能设置和获取了
 * </b></p>
 */
public abstract class AndroidBasicSerializable implements Serializable {

    /**
     * Left out of the saved map; the constructors store the application context, so an instance
     * never holds an activity.
     */
    @IgnoreSerializable
    protected Context context;
    @IgnoreSerializable
    private String fileName;

    public AndroidBasicSerializable(Context context) {
        this(context, null);
    }

    public AndroidBasicSerializable(Context context, boolean load) {
        // Subclass field initializers run after this constructor returns, so a subclass field with
        // an explicit initializer replaces the value load() just assigned; fields without one keep
        // it.
        this(context, null);
        if (load)
            load();
    }

    public AndroidBasicSerializable(Context context, String fileName) {
        this.context = context.getApplicationContext();
        // A null name falls back to the fully qualified class name, giving each subclass its own
        // file by default.
        this.fileName = fileName == null ? getClass().getName() : fileName;
    }

    /**
     * 获取一个列表，按权重从大到小排序<br>
     * {@link #add(Map, Object, int, boolean)}给数据加权
     */
    protected static synchronized <T> List<T> getList(final Map<T, Integer> map) {
        // Selection sort: each of size rounds takes the heaviest key still in temp through getMax
        // and removes it, O(n²) overall. Equal weights follow the map's iteration order, so {a:0,
        // b:1, c:15, d:0} yields c, b, then a and d in whichever order the map lists them. A null
        // map gives an empty list.
        final List<T> list = new ArrayList<>();
        if (map != null) {
            final List<T> temp = new ArrayList<>();
            temp.addAll(map.keySet());
            final int size = map.size();
            for (int i = 0; i < size; i++) {
                T t = getMax(map, temp);
                list.add(t);
                temp.remove(t);
            }
        }
        return list;
    }

    /**
     * 获取最小的那个
     */
    public static <T> T getMin(Map<T, Integer> map) {
        return getMin(map, map.keySet());
    }

    /**
     * 获取在指定范围内最小的那个
     */
    public static <T> T getMin(Map<T, Integer> map, Collection<T> data) {
        // Strict comparison keeps the first key met among equal weights, and an empty collection
        // returns null. Every key in data must be present in map, since its weight is unboxed.
        Object v = null;
        for (T k : data) {
            if (v == null || map.get(k) < map.get(v)) {
                v = k;
            }
        }
        return ((T) v);
    }

    /**
     * 获取最大的那个
     */
    public static <T> T getMax(Map<T, Integer> map, Collection<T> data) {
        // The same scan as getMin with the comparison reversed; ties keep the first key met.
        Object v = null;
        for (T k : data) {
            if (v == null || map.get(k) > map.get(v)) {
                v = k;
            }
        }
        return ((T) v);
    }

    /**
     * 加权重的排序 比如  历史记录  map {a: 0, b: 1, c: 15, d: 0}
     * 则每访问一次 权重就加1 <br>
     * 排序结果按 c>b>a>d 进行排序
     *
     * @param t    对象
     * @param max  最大容量
     * @param save 是否立即保存到文件，一次性添加多个数据尽量设为false
     */
    synchronized protected <T> Map<T, Integer> add(Map<T, Integer> map, T t, int max, boolean save) {
        if (map == null) {
            map = new HashMap<>();
        }
        Set<T> set = map.keySet();
        // t must not be null because its hashCode is taken. The linear scan finds an existing
        // equal key even if the caller passes a different but equal object.
        Integer hash = t.hashCode();
        Integer count = null;
        for (T i : set) {
            if (i.hashCode() == hash && i.equals(t)) {
                t = i; //已经存在了，就把它换成原先的地址，这样put时就能覆盖同一地址的映射
                count = map.get(i);
            }
        }

        // New keys start at weight 1, existing ones go up by one.
        if (count == null) {
            count = 1;
        } else {
            count = count + 1;
        }
        map.put(t, count);

        // Over capacity, the lightest key in the whole map is evicted, which can be the key just
        // added: with max 2 and {a:3, b:2}, adding c gives {a:3, b:2, c:1}, and c is removed at
        // once.
        if (map.size() > max) {
            map.remove(getMin(map));
        }
        // save() writes every field of the object, not only this map, and its result is ignored
        // here.
        if (save)
            save();
        return map;
    }

    /**
     * 降序排列，新数据放在前面, 【排列序号】 小的数据在前面
     *
     * @param max  列表最大长度
     * @param save 是否立即保存到文件，一次性添加多个数据尽量设为false
     */
    synchronized protected <T> List<T> add(List<T> list, T t, int max, boolean save) {
        // Removing an equal element first and then inserting at index 0 moves a repeat to the
        // front, so the list has no duplicates and stays newest first. With max 3 and [b, c, d],
        // adding a gives [a, b, c, d] and then drops d at index 3. Only one element is trimmed per
        // call, so a list that is already longer than max stays longer.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (list.contains(t)) {
            list.remove(t);
        }
        if (list.isEmpty())
            list.add(t);
        else
            list.add(0, t);
        if (list.size() > max)
            list.remove(max);
        if (save)
            save();
        return list;
    }

    /**
     * 从文件中加载数据
     */
    public void load() {
        // On a first run read() creates an empty file, and reading an empty file returns null, so
        // every field keeps its current value.
        AndroidSerializableHelper helper = new AndroidSerializableHelper(context, fileName);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) helper.read();
        if (data != null) {
            Class<?> clazz = getClass();

            // The loop stops at this base, so only subclass fields are restored. The key includes
            // the declaring class, so fields with the same name at different levels do not
            // collide.
            while (clazz != AndroidBasicSerializable.class) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field f : fields) {
                    String fieldName = getFieldKeyName(clazz, f);
                    try {
                        // Fields with no saved key keep their current values. A stored value whose
                        // type no longer fits the field makes set throw IllegalArgumentException,
                        // which is printed, and that one field is skipped.
                        if (!data.containsKey(fieldName)) {
                            continue;
                        }
                        if (!f.isAccessible())
                            f.setAccessible(true);
                        f.set(AndroidBasicSerializable.this, data.get(fieldName));
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                clazz = clazz.getSuperclass();
            }

        }

    }

    /**
     * 把数据保存到文件中
     *
     * @return 是否成功
     */
    public boolean save() {
        // Null field values are stored too, so a later load sets those fields back to null.
        Map<String, Object> data = new HashMap<>();
        Class<?> clazz = getClass();

        while (clazz != AndroidBasicSerializable.class) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                try {
                    if (f.isAnnotationPresent(IgnoreSerializable.class)) {
                        continue;
                    }
                    if (!f.isAccessible())
                        f.setAccessible(true);
                    // A failure on one field is printed and that field is left out; the remaining
                    // fields are still saved.
                    data.put(getFieldKeyName(clazz, f), f.get(this));
                } catch (Exception e) {
                    e.printStackTrace(); //输出异常
                }
            }
            clazz = clazz.getSuperclass();
        }
        AndroidSerializableHelper helper = new AndroidSerializableHelper(context, fileName);
        // Returns false when writing fails, for example when a field value is not serializable and
        // writeObject throws.
        return helper.save((Serializable) data);
    }

    /**
     * 标记这个成员变量不参与序列化
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface IgnoreSerializable {

    }

    private String getFieldKeyName(Class<?> clazz, Field f) {
        // A field count declared in class a.b.Settings is stored under a.b.Settings#count, so
        // renaming or moving the class or the field loses its saved value.
        return clazz.getName() + "#" + f.getName();
    }

    /**
     * 序列化的帮助类 <br>
     * 运用了java对象的序列化技术，用于保存或者恢复数据<br>
     * 把一个对象(也可以是集合对象)进行保存或者读取
     */
    private class SerializableHelper {
        /**
         * Absolute path of the single file this helper reads and writes.
         */
        private String filePath;

        public SerializableHelper(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        /**
         * 先根据{@link #filePath}新建一个文件或者找到它，再进行读取<br>
         *
         * @return 读取到的对象
         */
        public Serializable read() {
            // A missing file and its directories are created before reading, with null returned if
            // creation fails. The new empty file then fails to deserialize and also gives null.
            File f = new File(filePath);
            if (!f.exists())
                try {
                    createNewFile(f);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            return read(f);
        }

        private void createNewFile(File f) throws IOException {
            File dir = f.getParentFile();
            if (!dir.exists())
                dir.mkdirs();

            f.createNewFile();
        }

        public SerializableHelper setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * 根据一个文件进行读取
         *
         * @param file 文件
         * @return 一个实现了Serializable的对象<br>
         */
        public Serializable read(File file) {
            try {
                // A FileNotFoundException here, such as a path that is a directory or unreadable,
                // is thrown as IllegalArgumentException instead of returning null.
                return read(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace(); //这里应该不会发生
                throw new IllegalArgumentException("read serializableObject error!");

            }

        }

        /**
         * 从一个inputStream里面读，读完后会关闭这个InputStream
         *
         * @param inputStream 输入流
         * @return 一个实现了 Serializable 的对象
         */
        public Serializable read(InputStream inputStream) {
            // Returns null on any failure. When readObject fails, the finally closes the stream.
            // When the ObjectInputStream constructor itself throws, in was never assigned, so the
            // catch closes the raw stream.
            Serializable module = null;
            try {
                ObjectInput in = new ObjectInputStream(inputStream);
                try {
                    module = (Serializable) in.readObject();
                } finally {
                    in.close();
                }
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                // e.g. an empty file: the stream is closed all the same
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }

            return module;
        }

        public Serializable read(byte data[]) {
            return read(new ByteArrayInputStream(data));
        }

        /**
         * 保存一个对象到{@link #filePath}中去
         *
         * @param serializableObject 要保存的对象
         * @return true 成功   false 失败
         */
        public boolean save(Serializable serializableObject) {
            return save(new File(filePath), serializableObject);
        }

        /**
         * 保存一个对象到一个文件中去
         */
        public boolean save(File file, Serializable serializableObject) {
            // FileOutputStream truncates any existing content. A FileNotFoundException is rethrown
            // as IllegalArgumentException, while other IO errors only leave the result false.
            boolean ok = false;
            try {
                if (!file.exists())
                    createNewFile(file);
                OutputStream outputStream = new FileOutputStream(file);
                ok = save(outputStream, serializableObject);
            } catch (FileNotFoundException e) {
                e.printStackTrace(); //这里也不会发生
                throw new IllegalArgumentException("createOrUpdate serializableObject error!");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ok;
        }

        /**
         * 保存一个对象到一个OutputStream中去
         */
        public boolean save(OutputStream outputStream, Serializable serializableObject) {
            // Closing the ObjectOutputStream also closes the stream beneath it, and the finally
            // does this even when writing fails. The result is true only if both writeObject and
            // close complete.
            boolean ok = false;
            try {
                ObjectOutput out = new ObjectOutputStream(outputStream);
                try {
                    out.writeObject(serializableObject);
                } finally {
                    out.close();
                }
                ok = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ok;
        }


    }

    /**
     * android 中序列化数据到文件中，即使在mnt目录下的,没有sd卡也不会奔溃的
     */
    private class AndroidSerializableHelper extends SerializableHelper {

        Context context;

        public AndroidSerializableHelper(Context c, String fileName) {
            super(null); //filePath由下面的setFileName设置
            context = c;
            setFileName(fileName);
        }

        /**
         * 如果属性以sd卡的路径开头则把这个属性当作文件的全路径，否则就把它当作单纯的文件名
         */
        public SerializableHelper setFileName(String fileName) {
            // A name starting with the external storage root is used as given. Any other name,
            // relative paths included, is resolved inside the app's files directory. If resolving
            // throws, the name is kept unchanged.
            try {
                final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (!fileName.startsWith(root)) {
                    fileName = new File(context.getFilesDir(), fileName).getPath();
                }
            } catch (Exception e) {
                //出错时直接使用原来的文件名
            }

            setFilePath(fileName);
            return this;
        }

    }


}
