package com.privebex.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.android.database.annotation.Coalesce;
import com.privebex.android.database.annotation.ForeignKey;
import com.privebex.android.database.annotation.Index;
import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.SyncKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.helper.Introspector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public abstract class DatabaseInterface extends SQLiteOpenHelper {

    private final static String TAG = "DatabaseInterface";

    private final static String PRIMARY_KEY_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private final static String TEXT_TYPE = "TEXT";
    private final static String FLOAT_TYPE = "FLOAT";
    private final static String INTEGER_TYPE = "INTEGER";
    private final static String BLOB_TYPE = "BLOB";

    private final static Pattern UPPERCASE_PATTERN = Pattern.compile("([A-Z]+)");
    private final static Map<Class<?>, String> TYPE_MAP = new HashMap<Class<?>, String>();
    /**
     * These caches hold values that depend only on the class or field, so a race between threads
     * only repeats the work.
     */
    private final static Map<Class<?>, String> TABLE_NAMES = new ConcurrentHashMap<Class<?>, String>();
    private final static Map<String, String> COLUMN_NAMES = new ConcurrentHashMap<String, String>();
    private final static Map<Class<?>, Map<String, Integer>> COLUMN_INDICES = new ConcurrentHashMap<Class<?>, Map<String, Integer>>();
    private final static Map<String, Set<Long>> SYNC_DELETIONS = new ConcurrentHashMap<String, Set<Long>>();
    /**
     * This is one lock shared by every instance. Public methods take it, and private helpers
     * expect the caller to hold it already.
     */
    public static final Object objectLock = new Object();

    static {
        TYPE_MAP.put(String.class, TEXT_TYPE);
        TYPE_MAP.put(Enum.class, TEXT_TYPE);

        // Booleans are stored as TEXT, "true" or "false", and not as 0 and 1.
        TYPE_MAP.put(boolean.class, TEXT_TYPE);
        TYPE_MAP.put(Boolean.class, TEXT_TYPE);

        TYPE_MAP.put(Date.class, INTEGER_TYPE);

        TYPE_MAP.put(int.class, INTEGER_TYPE);
        TYPE_MAP.put(Integer.class, INTEGER_TYPE);

        TYPE_MAP.put(long.class, INTEGER_TYPE);
        TYPE_MAP.put(Long.class, INTEGER_TYPE);

        TYPE_MAP.put(float.class, FLOAT_TYPE);
        TYPE_MAP.put(Float.class, FLOAT_TYPE);

        TYPE_MAP.put(double.class, FLOAT_TYPE);
        TYPE_MAP.put(Double.class, FLOAT_TYPE);
    }

    /**
     * Gets the table name from the {@code @Table}
     * annotation on the specified class. (checking the superclass if necessary)
     *
     * @param clazz The class to retrieve the table name from.
     * @return The name of the table as specified by the Table annotation.
     * @throws IllegalArgumentException if the specified class does not have the @Table annotation.
     */
    private static String getTableName(final Class<?> clazz) {
        // The resolved name is cached per class, including classes that take @Table from a
        // superclass.
        String name = TABLE_NAMES.get(clazz);
        if (name == null) {
            Table annotation = clazz.getAnnotation(Table.class);
            Class<?> currentClazz = clazz;

            while (annotation == null && currentClazz != null) {
                currentClazz = currentClazz.getSuperclass();

                if (currentClazz != null) {
                    annotation = currentClazz.getAnnotation(Table.class);
                }
            }

            if (annotation == null) {
                throw new IllegalArgumentException(
                        "class[" + clazz.getName() + "] is missing @Table annotation");
            }

            name = annotation.value();
            TABLE_NAMES.put(clazz, name);
        }

        return name;
    }

    /**
     * Gets the runtime database column type for the specified field.
     *
     * @param field The field to determine the column type for.
     * @return The primary key type, or [TEXT, INTEGER, FLOAT, BLOB] depending on the type of the specified field.
     */
    private static String getColumnType(final Field field) {
        // The primary key column is always INTEGER PRIMARY KEY AUTOINCREMENT, whatever the field's
        // Java type.
        if (field.getAnnotation(PrimaryKey.class) != null) {
            return PRIMARY_KEY_TYPE;
        }

        String type = null;

        Class<?> attributeClass = field.getType();
        // The walk up the superclasses lets enums resolve through Enum.class and subclasses of
        // mapped types reuse their parent's type. Anything else, including interfaces and arrays,
        // falls back to BLOB.
        while (attributeClass != null) {
            if ((type = TYPE_MAP.get(attributeClass)) != null) {
                break;
            }
            attributeClass = attributeClass.getSuperclass();
        }

        if (type == null) {
            type = BLOB_TYPE;
        }

        return type;
    }

    /**
     * Gets the column name corresponding to the specified field.
     *
     * @param field The field to get the column name for.
     * @return A string in the form of: {@code _my_field_name}
     */
    private static String getColumnName(final Field field) {
        String fieldName = field.getName();
        // The cache is keyed by field name alone. That is enough because the column name depends
        // only on the name.
        String column = COLUMN_NAMES.get(fieldName);
        if (column == null) {
            // Each run of capitals becomes an underscore plus lower case. For example, "createdAt"
            // becomes "_created_at", "userID" becomes "_user_id", and "vin" becomes "_vin".
            column = "_" + UPPERCASE_PATTERN.matcher(fieldName).replaceAll("_$1").toLowerCase();
            COLUMN_NAMES.put(fieldName, column);
        }
        return column;
    }

    /**
     * Gets the column names corresponding to all the specified serializable fields within the specified class.
     *
     * @param clazz     The class to get the column names for.
     * @param qualified If {@code true}, the column names will have the
     *                  table name prefix.
     * @return The corresponding column names.
     */
    private static String[] getColumnNames(final Class<?> clazz, final boolean qualified) {
        List<Field> fields = Introspector.getSerializableFields(clazz);
        String[] columnNames = new String[fields.size()];

        int i = 0;

        if (qualified) {
            String tableName = getTableName(clazz);
            for (Field field : fields) {
                // Qualified names, such as "cars._vin", are needed when a join makes column names
                // ambiguous.
                columnNames[i++] = String.format("%s.%s", tableName, getColumnName(field));
            }
        } else {
            for (Field field : fields) {
                columnNames[i++] = getColumnName(field);
            }
        }
        return columnNames;
    }

    /**
     * Gets the column index of the specified field within the specified cursor.
     *
     * @param clazz  The class that owns the field.
     * @param field  The field within the class to get the column index for.
     * @param cursor The cursor to use to look up the column index.
     * @return The index of the column within the cursor or -1 if it could not be found.
     */
    private static int getColumnIndex(final Class<?> clazz, final Field field, final Cursor cursor) {
        final String fieldName = field.getName();
        // Indices are cached per class on first use, from the first cursor seen.
        Map<String, Integer> fieldIndices = COLUMN_INDICES.get(clazz);

        if (fieldIndices == null) {
            fieldIndices = new HashMap<String, Integer>();
            COLUMN_INDICES.put(clazz, fieldIndices);
        }

        Integer index = fieldIndices.get(fieldName);
        if (index == null) {
            index = cursor.getColumnIndex(getColumnName(field));
            fieldIndices.put(fieldName, index);
        }
        return index;
    }

    /**
     * Reads a value from the specified cursor and column index.
     *
     * @param fieldClass The class of the field for a given type.
     * @param cursor     The cursor to read the value from.
     * @param column     The index of the column within the cursor.
     * @return The object read from the cursor.
     */
    private static Object getObjectValue(final Class<?> fieldClass, final Cursor cursor, final int column) {
        try {
            // The NULL check comes first, so wrapper and object fields read NULL as null.
            // Primitive fields never reach this path.
            if (cursor.isNull(column)) {
                return null;
            } else if (fieldClass == String.class) {
                return cursor.getString(column);
            } else if (fieldClass == Boolean.class) {
                // Booleans are stored as the text "true" or "false". Any other text reads as
                // false.
                return Boolean.valueOf(cursor.getString(column));
            } else if (fieldClass == Date.class) {
                return new Date(cursor.getLong(column));
            } else if (fieldClass == Short.class) {
                return cursor.getShort(column);
            } else if (fieldClass == Integer.class) {
                return cursor.getInt(column);
            } else if (fieldClass == Long.class) {
                return cursor.getLong(column);
            } else if (fieldClass == Double.class) {
                return cursor.getDouble(column);
            } else if (fieldClass == Float.class) {
                return cursor.getFloat(column);
            } else if (Enum.class.isAssignableFrom(fieldClass)) {
                String value = cursor.getString(column);
                // Enum.valueOf throws for an unknown name. The outer catch logs that and yields
                // null.
                return (value != null) ? Enum.valueOf((Class<Enum>) fieldClass, value) : null;
            }

            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;

            // Any type not matched above is expected to be a Java-serialized BLOB. A failed
            // deserialization yields null instead of throwing.
            byte[] value = cursor.getBlob(column);
            if (value == null) {
                return null;
            }

            try {
                bais = new ByteArrayInputStream(value);
                ois = new ObjectInputStream(bais);
                return ois.readObject();
            } catch (Exception e) {
                Log.e(TAG, "Error deserializing object", e);
                return null;
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Error closing object input stream", e);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error in getObjectValue for fieldClass: " + fieldClass + ", column: " + column, e);
            return null;
        }
    }


    /**
     * Sets the value for the given field to the specified cursor's value at a given index.
     *
     * @param instance The instance to set the field value upon.
     * @param field    The field to set the value for.
     * @param cursor   The cursor that contains the value for the specified field.
     */
    private static void setObjectField(final Object instance, final Field field, final Cursor cursor)
            throws IllegalArgumentException,
            IllegalAccessException {
        final Class<?> fieldClass = field.getType();
        final Class<?> instanceClass = instance.getClass();
        final int column = getColumnIndex(instanceClass, field, cursor);

        // Primitive fields are set directly from the cursor getters. A boolean read from a NULL
        // column parses to false.
        if (fieldClass == boolean.class) {
            field.setBoolean(instance, Boolean.parseBoolean(cursor.getString(column)));
        } else if (fieldClass == short.class) {
            field.setShort(instance, cursor.getShort(column));
        } else if (fieldClass == int.class) {
            field.setInt(instance, cursor.getInt(column));
        } else if (fieldClass == long.class) {
            field.setLong(instance, cursor.getLong(column));
        } else if (fieldClass == double.class) {
            field.setDouble(instance, cursor.getDouble(column));
        } else if (fieldClass == float.class) {
            field.setFloat(instance, cursor.getFloat(column));
        } else {
            // Wrapper, enum, Date and serialized object fields go through getObjectValue so that
            // NULL can map to null.
            field.set(instance, getObjectValue(field.getType(), cursor, column));
        }
    }

    /**
     * Gets the {@link ContentValues} associated with all of the serializable
     * fields in the specified object.
     *
     * @param object The object to get the values from via proxy fields.
     * @return The corresponding {@link ContentValues}.
     */
    private static ContentValues getContentValues(final Object object) {
        final List<Field> fields = Introspector.getSerializableFields(object.getClass());
        final ContentValues values = new ContentValues(fields.size());
        final Field primaryKeyField = getPrimaryKeyField(object.getClass());

        // Loop over all fields and read their values from the object.
        for (Field field : fields) {
            // The primary key is never written. Inserts let AUTOINCREMENT assign it, and updates
            // never change it.
            if (field.equals(primaryKeyField)) {
                // Skip the primary key.
                continue;
            }

            final String columnName = getColumnName(field);
            try
            {
                final Object value = field.get(object);
                if (value != null) {
                    // This dispatches on the runtime class of the value, not the declared field
                    // type. Types not listed here go through Java serialization into a BLOB.
                    final Class<?> fieldClass = value.getClass();
                    if (fieldClass == Date.class) {
                        values.put(columnName, ((Date) value).getTime());
                        continue;
                    } else if (fieldClass == Short.class) {
                        values.put(columnName, (Short) value);
                        continue;
                    } else if (fieldClass == Integer.class) {
                        values.put(columnName, (Integer) value);
                        continue;
                    } else if (fieldClass == Long.class) {
                        values.put(columnName, (Long) value);
                        continue;
                    } else if (fieldClass == Float.class) {
                        values.put(columnName, (Float) value);
                        continue;
                    } else if (fieldClass == Double.class) {
                        values.put(columnName, (Double) value);
                        continue;
                    } else if (fieldClass == String.class || fieldClass == Boolean.class || Enum.class.isAssignableFrom(fieldClass)) {
                        values.put(columnName, value.toString());
                        continue;
                    }

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    ObjectOutputStream objectOut = null;
                    try
                    {
                        objectOut = new ObjectOutputStream(outputStream);
                        objectOut.writeObject(value);
                        values.put(columnName, outputStream.toByteArray());
                    }
                    catch (IOException ioe)
                    {
                        // Skip invalid object
                    }
                    finally
                    {
                        if (objectOut != null)
                        {
                            try
                            {
                                objectOut.close();
                            }
                            catch (IOException ignore)
                            {
                            }
                        }
                    }
                } else  {
                    // With @Coalesce, a null field leaves its column out of the values entirely.
                    // An update then keeps the stored value instead of writing NULL.
                    final Coalesce coalesce = Introspector.getAnnotation(field, Coalesce.class);
                    if (coalesce == null) {
                        values.putNull(columnName);
                    }
                }
            } catch (IllegalAccessException e) {
                values.putNull(columnName);
            }
        }
        return values;
    }

    /**
     * Binds the values of an argument list to a statement.
     *
     * @param statement The statement to bind the values to.
     * @param values    The values to bind to a statement.
     */
    private static void bindValues(final SQLiteStatement statement, final Object... values) {
        int index = 0;
        for (Object value : values) {
            // The index is incremented before binding because SQLite statement parameters are
            // 1-based.
            index++;
            if (value != null) {
                final Class<?> clazz = value.getClass();
                if (clazz == Date.class) {
                    statement.bindLong(index, ((Date) value).getTime());
                } else if (clazz == Integer.class) {
                    statement.bindLong(index, (Integer) value);
                } else if (clazz == Long.class) {
                    statement.bindLong(index, (Long) value);
                } else if (clazz == Float.class) {
                    statement.bindDouble(index, (Float) value);
                } else if (clazz == Double.class) {
                    statement.bindDouble(index, (Double) value);
                } else {
                    // Booleans, enums and strings bind as text through toString, matching how
                    // getContentValues stores them.
                    statement.bindString(index, value.toString());
                }
            } else {
                statement.bindNull(index);
            }
        }
    }

    /**
     * Gets the primary key within the specified type.
     *
     * @param clazz The class to search within.
     * @return The primary key field.
     */
    private static Field getPrimaryKeyField(final Class<?> clazz) {
        final Field key = Introspector.getFirstAnnotatedField(clazz, PrimaryKey.class);

        if (key == null) {
            throw new IllegalArgumentException(
                    String.format("class[%s] missing @PrimaryKey", clazz.getName()));
        }
        return key;
    }

    /**
     * Gets the sync keys within the specified type.
     *
     * @param clazz The class to search within.
     * @return The sync fields.
     */
    private static List<Field> getSyncKeyFields(final Class<?> clazz) {
        List<Field> fields = Introspector.getAnnotatedFields(clazz, SyncKey.class);

        if (fields.isEmpty()) {
            throw new IllegalArgumentException(String.format("class[%s] missing @SyncKey", clazz.getName()));
        }

        return fields;
    }

    /**
     * Gets the primary key column name within the specified type.
     *
     * @param clazz The class to get the primary key column name from.
     * @return The name of the primary key column.
     */
    private static String getPrimaryKeyColumnName(final Class<?> clazz) {
        return getColumnName(getPrimaryKeyField(clazz));
    }

    /**
     * Reads the primary key value from the specified object.
     *
     * @param object The object to retrieve the primary key value for.
     * @return The numeric value of the primary key.
     */
    private static Long getPrimaryKey(final Object object) {
        final Field field = getPrimaryKeyField(object.getClass());

        try {
            field.setAccessible(true);
            // The primary key field must hold a Long. A null value means the object has not been
            // stored, which is what save uses to choose insert over update.
            return (Long) field.get(object);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Sets the primary key on a given object.
     *
     * @param object The object instance to quietly set the field on.
     * @param pk     The value to assign the primary key to.
     */
    private static void setPrimaryKey(final Object object, final Long pk) {
        final Field field = getPrimaryKeyField(object.getClass());

        try {
            field.setAccessible(true);
            field.set(object, pk);
        } catch (IllegalAccessException e) {
            // Swallow exception...
        }
    }

    /**
     * Formats a SQL selection that matches the primary key within the
     * specified class.
     *
     * @param clazz The class to get the primary key column name from.
     * @return A SQLite compliant selection string.
     */
    private static String getPrimaryKeySelection(final Class<?> clazz) {
        return String.format("%s = ?", getPrimaryKeyColumnName(clazz));
    }

    private static String getPrimaryKeySelection(final Class<?> clazz, final int size) {
        // Example: with a key column _id and size 3, this gives "_id IN (?,?,?)".
        return String.format("%s IN (%s)", getPrimaryKeyColumnName(clazz),
                TextUtils.join(",", Collections.nCopies(size, "?")));
    }

    /**
     * Gets the selection arguments used for selecting {@link #getPrimaryKeySelection(Class)}.
     *
     * @param obj The object instance to get the primary key from.
     * @return The string representation of the primary key value.
     */
    private static String[] getPrimaryKeyArgs(final Object obj) {
        // A null key becomes the text "null", which equals no integer key. Deleting or updating an
        // unsaved object therefore matches no rows.
        return new String[]{String.valueOf(getPrimaryKey(obj))};
    }

    private static String[] getPrimaryKeyArgs(final Collection<Long> ids) {
        String[] formattedIds = new String[ids.size()];

        int i = 0;
        for (final Long id : ids) {
            formattedIds[i++] = String.valueOf(id);
        }
        return formattedIds;
    }

    /**
     * Formats a SQLite WHERE selection for syncing.
     *
     * @param clazz The class which will be synced.
     * @return A SQLite compliant selection.
     */
    private static String getSyncSelection(final Class<?> clazz) {
        final List<String> components = new ArrayList<String>();
        for (Field field : getSyncKeyFields(clazz)) {
            components.add(String.format("%s = ?", getColumnName(field)));
        }

        return TextUtils.join(" AND ", components);
    }

    private static String getSyncSelection(final String[] columnNames)
    {
        final List<String> components = new ArrayList<String>();
        for (String columnName : columnNames)
        {
            components.add(String.format("%s = ?", columnName));
        }

        // Example: ["_vin", "_dealer"] gives "_vin = ? AND _dealer = ?".
        return TextUtils.join(" AND ", components);
    }

    /**
     * Gets all the sync selection arguments from the instance based on the @SyncKey annotations.
     *
     * @param object The instance to retrieve the values of the sync keys from.
     * @return An array of sync values to search by.
     */
    private static String[] getSyncArgs(final Object object) {
        final List<Field> fields = getSyncKeyFields(object.getClass());
        final String[] values = new String[fields.size()];

        int i = 0;
        Object value;
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                value = field.get(object);
                // A null sync value becomes the text "null" rather than a NULL binding, and "= ?"
                // could not match NULL anyway. Values are compared as text, and SQLite converts
                // them for INTEGER columns through column affinity.
                values[i] = String.valueOf(value);
            } catch (IllegalAccessException ignore) {

            }
            i++;
        }
        return values;
    }

    /**
     * See android.database.SQLite.SQLiteOpenHelper#SQLiteOpenHelper for details.
     */
    public DatabaseInterface(final Context context, final String name, final int version) {
        super(context, name, null, version);
    }

    /**
     * See android.database.SQLite.SQLiteOpenHelper#onUpgrade for details.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Databases older than version 39 rerun onCreate. Upgrades that start at 39 or later leave
        // the schema untouched.
        if (oldVersion < 39) {
            onCreate(sqLiteDatabase);
        }
    }

    public static void createObjectTables(final SQLiteDatabase database, final Class<?>... classes) {
        synchronized (objectLock) {
            // Group the fields by their table name.
            final Map<String, Set<Field>> fields = new HashMap<String, Set<Field>>();

            Set<Field> columnFields;
            String tableName;

            // Classes are grouped by table name, so several classes annotated with the same @Table
            // build a single table holding the union of their columns.
            for (Class<?> clazz : classes) {
                tableName = getTableName(clazz);

                columnFields = fields.get(tableName);
                if (columnFields == null) {
                    columnFields = new LinkedHashSet<Field>();
                    fields.put(tableName, columnFields);
                }

                columnFields.addAll(Introspector.getSerializableFields(clazz));
            }

            // The grouping map is a HashMap, so the order in which tables are created is
            // unspecified.
            for (String table : fields.keySet()) {
                createObjectTable(database, table, fields.get(table));
            }
        }
    }

    /**
     * Drops and recreates a table in the database with the specified fields as columns.
     */
    private static void createObjectTable(final SQLiteDatabase database, final String tableName,
                                          final Collection<Field> fields) {
        // Every existing table of that name is dropped first, so creating tables discards all
        // stored rows.
        String deleteTableStatement = String.format("DROP TABLE IF EXISTS %s;", tableName);

        try {
            database.execSQL(deleteTableStatement);
        } catch (SQLiteException e) {
            // SQL errors here and below are logged and not thrown, so the remaining statements
            // still run.
            Log.e(TAG, "db exception occurred" + e);
        }

        // Remove duplicate column names.
        final Map<String, String> columns = new LinkedHashMap<String, String>();
        for (Field field : fields) {
            String columnName = getColumnName(field);
            String columnType = columns.get(columnName);

            // Classes sharing a table contribute their fields to one column set. The same column
            // name may appear twice only if both fields map to the same SQL type.
            if (columnType == null) {
                // Add the column, and its respective type.
                columns.put(columnName, getColumnType(field));
            } else if (!columnType.equals(getColumnType(field))) {
                throw new IllegalArgumentException(
                        "column[" + columnName + "] has a type conflict");
            }
        }

        final StringBuilder table = new StringBuilder();
        // Column order follows the order the fields were collected in.
        table.append(String.format("CREATE TABLE %s (", tableName));

        boolean first = true;
        for (Map.Entry<String, String> column : columns.entrySet()) {
            if (first) {
                first = false;
            } else {
                table.append(", ");
            }

            table.append(String.format("%s %s", column.getKey(), column.getValue()));
        }
        table.append(");");

        try {
            database.execSQL(table.toString());
        } catch (SQLiteException e) {
            Log.e(TAG, "db exception occurred" + e);
        }

        // Generate sync key indices.
        final List<Field> syncKeyFields = new LinkedList<Field>();
        SyncKey syncKeyAnnotation;
        for (Field field : fields) {
            syncKeyAnnotation = Introspector.getAnnotation(field, SyncKey.class);

            if (syncKeyAnnotation != null) {
                syncKeyFields.add(field);
            }
        }

        if (!syncKeyFields.isEmpty()) {
            // All @SyncKey fields form one composite index named <table>_sync, which backs the
            // sync lookups.
            createTableIndex(database, tableName, "sync", syncKeyFields);
        }

        for (Field field : fields) {
            if (Introspector.getAnnotation(field, ForeignKey.class) != null) {
                createTableIndex(database, tableName, "fk", Collections.singletonList(field));
            }
        }

        // Generate custom field indices.
        final Map<String, List<Field>> indexFields = new HashMap<String, List<Field>>();
        Index indexAnnotation;
        List<Field> indexFieldsTmp;
        for (Field field : fields) {
            indexAnnotation = Introspector.getAnnotation(field, Index.class);

            if (indexAnnotation != null) {
                // Fields whose @Index values are equal form one composite index in field order.
                // For example, "make" on a table "cars" gives the index "cars_make_idx".
                String name = indexAnnotation.value();
                indexFieldsTmp = indexFields.get(name);

                if (indexFieldsTmp == null) {
                    indexFieldsTmp = new LinkedList<Field>();
                    indexFields.put(name, indexFieldsTmp);
                }

                indexFieldsTmp.add(field);
            }
        }

        for (Map.Entry<String, List<Field>> index : indexFields.entrySet()) {
            createTableIndex(database, tableName, index.getKey() + "_idx",
                    index.getValue());
        }
    }

    /**
     * Creates a table index within the table.
     */
    private static void createTableIndex(SQLiteDatabase database, String tableName, String indexName,
                                         Collection<Field> fields) {
        final List<String> columnNames = new ArrayList<String>(fields.size());
        for (Field field : fields) {
            columnNames.add(getColumnName(field));
        }

        // Example: table "cars", name "sync" and columns _vin and _dealer give "CREATE INDEX
        // cars_sync ON cars(_vin,_dealer)".
        final String indexFormat = "CREATE INDEX %s_%s ON %s(%s)";
        final String indexCreateSql = String.format(indexFormat, tableName, indexName, tableName,
                TextUtils.join(",", columnNames));

        try {
             database.execSQL(indexCreateSql);
        } catch (SQLiteException e) {
            Log.e(TAG, "db exception occurred" + e);
        }
    }

    public <T> T get(SQLiteDatabase database, final Class<T> clazz, final Long pk) {
        synchronized (objectLock) {
            // A null pk becomes the text "null" and finds nothing.
            return findFirst(database, clazz, getPrimaryKeySelection(clazz), String.valueOf(pk));
        }
    }

    public <T> T get(SQLiteDatabase database, final Class<T> clazz, final String selection,
                     final String selectionArgs) {
        synchronized (objectLock) {
            return findFirst(database, clazz, selection, selectionArgs);
        }
    }

    public <T> T findFirst(SQLiteDatabase database, final Class<T> clazz, final String selection,
                           final String... selectionArgs) {
        synchronized (objectLock) {
            final Cursor cursor = database.query(getTableName(clazz),
                    getColumnNames(clazz, false), selection, selectionArgs, null, null, null);

            T result = null;
            // Only the first row is used. Without an ORDER BY, which row comes first among several
            // matches is not defined.
            if (cursor != null && cursor.moveToNext()) {
                result = newInstanceFromRow(clazz, cursor);
            }

            cursor.close();
            return result;
        }
    }

    public <T> List<T> find(SQLiteDatabase database, final Class<T> clazz, final String selection,
                            final String... selectionArgs) {
        synchronized (objectLock) {
            final Cursor cursor = database.query(getTableName(clazz),
                    getColumnNames(clazz, false), selection, selectionArgs, null, null,
                    null);

            List<T> result = find(clazz, cursor);

            cursor.close();
            return result;
        }
    }

    public <T> T findByColumn(SQLiteDatabase database, final Class<T> clazz, final String columnName, final String value) {
        synchronized (objectLock) {
            T result = null;
            // columnName goes into the SQL as written. Only value is bound as a parameter.
            String selection = columnName + " = ?";  // Build WHERE condition
            String[] selectionArgs = { value };

            try (Cursor cursor = database.query(getTableName(clazz), getColumnNames(clazz, false),
                    selection, selectionArgs, null, null, null)) {

                if (cursor.moveToFirst()) {
                    result = newInstanceFromRow(clazz, cursor);
                }
            } catch (Exception e) {
                Log.e(TAG, "findByColumn: Error fetching object", e);
            }

            return result;
        }
    }

    public String[] getColumnValues(SQLiteDatabase database, final Class<?> clazz, final String columnName) {
        synchronized (objectLock) {
            List<String> columnValues = new ArrayList<>();
            String tableName = getTableName(clazz);

            try (Cursor cursor = database.query(tableName, new String[]{columnName}, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    columnValues.add(cursor.getString(cursor.getColumnIndexOrThrow(columnName)));
                }
            } catch (Exception e) {
                Log.e("DB_ERROR", "Error fetching values from " + tableName + "." + columnName, e);
            }

            // On error or with no rows, this returns an empty array and never null.
            return columnValues.toArray(new String[0]);
        }
    }

    public String findByValue(SQLiteDatabase database, final Class<?> clazz, final String searchColumn,
                                 final String searchValue, final String returnColumn)
    {
        synchronized (objectLock) {
            // The result is the empty string, not null, when nothing matches or the query fails.
            String result = "";
            String selection = searchColumn + " = ?";
            String[] selectionArgs = { searchValue };

            try (Cursor cursor = database.query(getTableName(clazz), new String[]{returnColumn}, selection, selectionArgs, null, null, null)) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(returnColumn));
                }
            } catch (Exception e) {
                Log.e(TAG, "findByValue: Error fetching value", e);
            }

            return result;
        }
    }

    /**
     * See android.database.sqlite.SQLiteDatabase#query for details.
     */
    public <T> List<T> find(SQLiteDatabase database, final Class<T> clazz, final String selection,
                            final String[] selectionArgs, final String groupBy, final String having,
                            final String orderBy, final String limit) {
        if (database != null) {
            synchronized (objectLock) {
                Cursor cursor = null;

                try {
                    if (limit != null) {
                        cursor = database.query(getTableName(clazz), getColumnNames(clazz, false),
                                selection, selectionArgs, groupBy, having, orderBy, limit);
                    } else {
                        cursor = database.query(getTableName(clazz), getColumnNames(clazz, false),
                                selection, selectionArgs, groupBy, having, orderBy);
                    }
                    return find(clazz, cursor);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        // This returns null only when no database is given. An empty result is an empty list.
        return null;
    }

    public <T> List<T> findThroughJoin(final Class<T> clazz, final String joinClause,
                                       final String selection, final String... selectionArgs) {

        synchronized (objectLock) {
            SQLiteDatabase database = this.getReadableDatabase();
            if (database != null) {
                // The join clause is appended after a comma, forming an implicit join. Join
                // conditions must be in the selection.
                Cursor cursor = database.query(getTableName(clazz) + "," + joinClause,
                        getColumnNames(clazz, true), selection, selectionArgs, null, null, null);

                List<T> results = find(clazz, cursor);
                cursor.close();
                return results;
            }
            return null;
        }
    }

    /**
     * Converts all of the cursor rows from a query into a list of the
     * specified type.
     *
     * @param clazz  The class to hydrate into.
     * @param cursor The cursor that contains the data.
     * @return The all the items from the cursor.
     */
    private <T> List<T> find(final Class<T> clazz, final Cursor cursor) {
        List<T> items;
        if (cursor != null) {
            items = new ArrayList<T>(cursor.getCount());
            while (cursor.moveToNext()) {
                items.add(this.newInstanceFromRow(clazz, cursor));
            }
        } else {
            // With no cursor, the result is an immutable empty list.
            items = Collections.emptyList();
        }
        return items;
    }

    /**
     * Creates a new instance of the specified type from a row within a cursor.
     *
     * @param clazz  The type to instantiate.
     * @param cursor The cursor to read the values from.
     * @return The instance from the current row in the cursor.
     */
    private <T> T newInstanceFromRow(final Class<T> clazz, final Cursor cursor) {
        T instance = null;
        try {
            // The class needs an accessible no-argument constructor. If reflection fails partway,
            // the instance is returned with only the earlier fields set, or null if construction
            // failed.
            instance = clazz.newInstance();

            for (final Field serializableField : Introspector.getSerializableFields(clazz)) {
                setObjectField(instance, serializableField, cursor);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return instance;
    }

    /**
     * Finds all the object primary keys matching the selection where clause.
     *
     * @param database     The database to retrieve the keys from.
     * @param clazz        The type to retrieve the keys for.
     * @param selection    The selection where clause used to filter objects.
     * @param selectionArg The selection arguments.
     * @return The primary keys from the selection set.
     */
    private Set<Long> findKeys(SQLiteDatabase database, final Class<?> clazz, final String selection,
                               final String... selectionArg) {
        final Cursor cursor = database.query(getTableName(clazz),
                new String[]{getPrimaryKeyColumnName(clazz)}, selection, selectionArg, null, null,
                null);

        Set<Long> filter = new HashSet<Long>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Index 0 is the only requested column, the primary key.
                filter.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return filter;
    }

    /**
     * Retrieves the [first] primary key that matches the specified selection
     * criteria.
     *
     * @param database     The database to query on.
     * @param clazz        The type to look for.
     * @param selection    The SQLite WHERE clause to filter on.
     * @param selectionArg The SQLite WHERE parameters.
     * @return The ID of the first object matching the specified selection
     * criteria.
     */
    private Long findFirstKey(SQLiteDatabase database, final Class<?> clazz, final String selection,
                              final String... selectionArg) {
        final Cursor cursor = database.query(getTableName(clazz),
                new String[]{getPrimaryKeyColumnName(clazz)}, selection, selectionArg, null, null,
                null, "1");

        Long id = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Determines if objects exist within a table.
     */
    private boolean exists(SQLiteDatabase database, final String tableName, final String selection, final String... selectionArg) {
        final Cursor cursor = database.query(tableName, null, selection, selectionArg, null, null, null, "1");

        // A limit of "1" is enough because only the presence of a matching row matters.
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public boolean exists(SQLiteDatabase database, final Class clazz, final String selection, final String... selectionArg) {
        final Cursor cursor = database.query(getTableName(clazz), null, selection, selectionArg, null, null, null, "1");

        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * Counts the rows of the specified type matching the selection.
     */
    public long getCount(final SQLiteDatabase database, final Class<?> clazz, final String selection,
                         final String... selectionArg) {

        synchronized (objectLock) {
            long count = 0;
            String statement;

            if (selection != null) {
                // The selection is spliced into the SQL, and selectionArg is bound to its "?"
                // placeholders in order.
                statement = String.format("SELECT COUNT(*) FROM %s WHERE %s;",
                        getTableName(clazz), selection);
            } else {
                statement = String.format("SELECT COUNT(*) FROM %s",
                        getTableName(clazz));
            }

            final SQLiteStatement sqlStatement = database.compileStatement(statement);
            if (sqlStatement != null) {
                bindValues(sqlStatement, (Object[]) selectionArg);
                count = sqlStatement.simpleQueryForLong();
            }

            return count;
        }
    }

    public void save(final SQLiteDatabase database, final Object object) {
        synchronized (objectLock) {
            // The choice between insert and update rests only on whether the key is null. If the
            // row was deleted meanwhile, update changes nothing and nothing is inserted.
            if (getPrimaryKey(object) == null) {
                insert(database, object);
            } else {
                update(database, object);
            }
        }
    }

    public void sync(final SQLiteDatabase database, final String tableName, final String[] syncColumns, final String... syncArgs)
    {
        // Missing arguments and mismatched counts are rejected before the lock is taken. When both
        // arrays are present, their lengths differ.
        if (tableName == null || syncColumns == null || syncArgs == null || syncColumns.length != syncArgs.length) {
            if (syncColumns != null && syncArgs != null) {
                throw new InvalidParameterException("Column names and selection argument count() must match.");
            }
            throw new InvalidParameterException("tableName, columnNames, selectionArgs must not be null.");
        }

        synchronized (objectLock)
        {
            String syncSelection = getSyncSelection(syncColumns);
            // A row is inserted only when no row matches all the given columns. An existing row is
            // never updated, and every value is stored as text.
            if (!exists(database, tableName, syncSelection, syncArgs))
            {
                ContentValues values = new ContentValues();
                int i = 0;
                for (String column : syncColumns)
                {
                    values.put(column, syncArgs[i++]);
                }

                // "NULLHACK" is the nullColumnHack that SQLiteDatabase.insert uses only when the
                // values are empty.
                database.insert(tableName, "NULLHACK", values);
            }
        }
    }

    public void sync(final SQLiteDatabase database, final Object object) {
        synchronized (objectLock) {
            final String syncSelection = getSyncSelection(object.getClass());
            final String[] args = getSyncArgs(object);

            // findFirstKey limits the query to one row, so if several rows share the sync keys,
            // which id is adopted is not defined by an ORDER BY.
            final Long foundId = findFirstKey(database, object.getClass(), syncSelection, args);
            if (foundId == null) {
                insert(database, object);
            } else {
                // This updates every row matching the sync keys, not only the first one found. The
                // object's own primary key plays no part in the match and is then overwritten with
                // the found id.
                updateWhere(database, object, syncSelection, args);
                setPrimaryKey(object, foundId);
            }
        }
    }

    private void insert(final SQLiteDatabase database, final Object object) {
        final Long pk = database.insert(getTableName(object.getClass()), "NULLHACK",
                getContentValues(object));
        // SQLiteDatabase.insert returns -1 when the insert fails, and that value is stored as the
        // key like any other.
        setPrimaryKey(object, pk);
    }

    public boolean update(final SQLiteDatabase database, final Object object)
    {
        synchronized (objectLock)
        {
            if (getPrimaryKey(object) == null)
            {
                throw new IllegalArgumentException("cannot update object with a null @PrimaryKey");
            }
            return updateWhere(database, object, getPrimaryKeySelection(object.getClass()), getPrimaryKeyArgs(object)) > 0;
        }
    }

    private int updateWhere(SQLiteDatabase database, Object object, String whereClause, String... whereArgs) {
        return database.update(getTableName(object.getClass()), getContentValues(object), whereClause, whereArgs);
    }

    public boolean delete(final SQLiteDatabase database, final Object object) {
        synchronized (objectLock) {
            final Class<?> clazz = object.getClass();

            boolean deleted = false;

            // The key is cleared only when a row was actually removed, so a later save inserts the
            // object as new.
            if (deleteWhere(database, clazz, getPrimaryKeySelection(clazz), getPrimaryKeyArgs(object)) > 0) {
                setPrimaryKey(object, null);
                deleted = true;
            }
            return deleted;
        }
    }

    public int deleteWhere(SQLiteDatabase database, final Class<?> clazz, final String where, final String... whereArgs) {
        synchronized (objectLock) {
            return database.delete(getTableName(clazz), where, whereArgs);
        }
    }

    public int deleteAllRows(SQLiteDatabase database, final Class<?> clazz) {
        // A null where clause deletes every row of the table.
        return deleteWhere(database, clazz, null);
    }

    private void deleteById(final SQLiteDatabase database, final Class<?> clazz,
                            final Collection<Long> ids) {
        // Delete in batches of at most 250 keys.
        final List<Long> deletePks = new ArrayList<Long>(250);
        final Iterator<Long> iterator = ids.iterator();
        int batchDeleteCount;
        while (iterator.hasNext()) {
            deletePks.add(iterator.next());
            // A batch runs when it reaches 250 keys or when the iterator is exhausted. This keeps
            // each IN list under SQLite's limit on bound parameters. For example, 600 ids run as
            // 250, 250 and 100, and an empty collection runs no statement.
            if (deletePks.size() == 250 || !iterator.hasNext()) {
                batchDeleteCount = deletePks.size();
                deleteWhere(database, clazz,
                        getPrimaryKeySelection(clazz, batchDeleteCount),
                        getPrimaryKeyArgs(deletePks));
                deletePks.clear();
            }
        }
    }

    public void saveCollection(final SQLiteDatabase database, final Collection<?> items) {
        synchronized (objectLock) {
            // All items are saved in one transaction. An IllegalArgumentException, for example
            // from a missing annotation, is logged and skips setTransactionSuccessful, so
            // endTransaction rolls back the whole batch. Other exceptions also roll back, but they
            // propagate.
            database.beginTransaction();
            try {
                for (Object item : items) {
                    save(database, item);
                }
                database.setTransactionSuccessful();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "saveCollection: " + e);
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Used for syncing data sets into the local datastore.
     *
     * @param clazz        The type to sync.
     * @param items        Collection of items to save. If a {@link SyncKey} exists
     *                     and the object already exists in the datastore it will
     *                     update it instead.
     * @param selection    Example: owner = ?
     * @param selectionArg The selection arguments.
     */
    public <T> void syncCollection(SQLiteDatabase database, final Class<T> clazz,
                                   final Collection<T> items, final String selection,
                                   final String... selectionArg) {
        // A full sync always deletes stored rows that match the selection but are missing from
        // items.
        syncCollectionSubset(database, clazz, items, true, selection, selectionArg);
    }

    public <T> void syncCollectionSubset(SQLiteDatabase database, final Class<T> clazz,
                                         final Collection<T> items, final boolean removeAbsents, final String selection,
                                         final String... selectionArg) {
        synchronized (objectLock) {
            // Check for non-existent objects.
            final String key = clazz.getName() + "#" + TextUtils.join("#", selectionArg);
            Set<Long> deletions = SYNC_DELETIONS.get(key);

            if (deletions == null) {
                // This is the snapshot of every existing key in the selection, taken once per
                // cache key. Whatever is left after syncing counts as absent from the server data.
                deletions = findKeys(database, clazz, selection, selectionArg);
                SYNC_DELETIONS.put(key, deletions);
            }

            // Apply updates into the datastore.
            database.beginTransaction();
            try {
                for (T item : items) {
                    sync(database, item);
                    // This must follow sync, because sync sets the item's primary key to the
                    // matched or newly inserted id, and that id is what gets removed from the
                    // pending deletions.
                    deletions.remove(getPrimaryKey(item));
                }

                if (removeAbsents) {
                    deleteById(database, clazz, deletions);
                    SYNC_DELETIONS.remove(key);
                }

                database.setTransactionSuccessful();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "syncCollectionSubset: " + e);
            } finally {
                database.endTransaction();
            }
        }
    }
}
