/*
 * Opens one SQLite file at version 1 and builds six tables when the file is first created. It maps
 * beans to rows by reflection. columns() collects the non-static, non-public String, int, long and
 * boolean fields, walking up the class chain. createTable turns those fields into a schema,
 * values() turns a bean into ContentValues, and query() reads rows back into new beans. Because
 * the same field list drives all three, adding, renaming or retyping such a field changes both the
 * schema and the mapping.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.bean.BlockedCallLog;
import com.qualetor.callblocker.bean.SearchContacts;
import com.qualetor.callblocker.bean.SearchHistory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * The app's SQLite database. Each table holds one bean class: every instance field of the bean is
 * a column of the same name, so a bean is written and read back field by field.
 */
public class AppDatabase extends SQLiteOpenHelper {
    public static final String CONTACT_SEARCH = "contact_search";
    public static final String BLOCKED_LOG = "blocked_log";
    public static final String BLOCK_LIST = "block_list";
    public static final String WHITE_LIST = "white_list";
    public static final String DISTURB_LIST = "disturb_list";
    public static final String SEARCH_HISTORY = "search_history";

    private static AppDatabase instance;
    private final BlockerApplication application;

    private AppDatabase(BlockerApplication application) {
        super(application, "callblocker.db", null, 1);
        this.application = application;
    }

    /** The database of the running application. */
    public static synchronized SQLiteDatabase get() {
        // The cached helper is rebuilt whenever the running application instance differs from the
        // one it was built with.
        if (instance == null || instance.application != BlockerApplication.getInstance()) {
            instance = new AppDatabase(BlockerApplication.getInstance());
        }
        // getWritableDatabase creates the file and runs onCreate on first use.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, CONTACT_SEARCH, SearchContacts.class);
        createTable(db, BLOCKED_LOG, BlockedCallLog.class);
        createTable(db, BLOCK_LIST, BlockCall.class);
        // The block, white and disturb tables share the BlockCall layout, so they have identical
        // columns.
        createTable(db, WHITE_LIST, BlockCall.class);
        createTable(db, DISTURB_LIST, BlockCall.class);
        createTable(db, SEARCH_HISTORY, SearchHistory.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void createTable(SQLiteDatabase db, String table, Class<?> bean) {
        // For a bean with private String number and boolean on, this builds "CREATE TABLE t (_id
        // INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, on INTEGER)".
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(bean)) {
            sql.append(", ").append(field.getName())
                    .append(field.getType() == String.class ? " TEXT" : " INTEGER");
        }
        db.execSQL(sql.append(")").toString());
    }

    private static ArrayList<Field> columns(Class<?> bean) {
        ArrayList<Field> fields = new ArrayList<>();
        // Superclass fields count too, up to but not including Object.
        for (Class<?> type = bean; type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                Class<?> column = field.getType();
                // Static and public fields never become columns, and any type other than the four
                // below is left out.
                if (Modifier.isStatic(mod) || Modifier.isPublic(mod)) continue;
                if (column == String.class || column == int.class || column == long.class || column == boolean.class) {
                    // Needed so private fields can be read and written by reflection.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The bean's columns as values; with names given, only those columns. */
    public static ContentValues values(Object bean, String... names) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(bean.getClass())) {
                // With names given, only those columns are filled; for example, values(bean,
                // "number") gives a one-entry ContentValues.
                if (names.length > 0 && !java.util.Arrays.asList(names).contains(field.getName())) continue;
                Object value = field.get(bean);
                // Booleans are stored as 1 or 0, matching their INTEGER column.
                if (value instanceof Boolean) value = (Boolean) value ? 1 : 0;
                if (value == null) values.putNull(field.getName());
                else if (value instanceof String) values.put(field.getName(), (String) value);
                else values.put(field.getName(), ((Number) value).longValue());
            }
        } catch (IllegalAccessException e) {
            // An access failure here is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** The rows of a table that match, as beans. */
    public static <T> ArrayList<T> query(Class<T> bean, String table, String selection, String[] args, String orderBy) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor cursor = get().query(table, null, selection, args, null, null, orderBy)) {
            ArrayList<Field> fields = columns(bean);
            while (cursor.moveToNext()) {
                // Each row needs the bean's no-argument constructor; reflection failures are
                // rethrown as IllegalStateException.
                T item = bean.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    Class<?> type = field.getType();
                    // Each field is read by its type, so the column's stored form must match what
                    // values() wrote.
                    if (type == String.class) field.set(item, cursor.getString(index));
                    else if (type == int.class) field.setInt(item, cursor.getInt(index));
                    else if (type == long.class) field.setLong(item, cursor.getLong(index));
                    else field.setBoolean(item, cursor.getInt(index) != 0);
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
