package cn.bmob.v3;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import cn.bmob.v3.listener.SaveListener;

/**
 * Stand-in for the Bmob backend SDK: a row of a table. save() keeps the object in the in-process
 * {@link BmobTables} store under its table name, which defaults to the simple class name.
 */
public class BmobObject implements Serializable {

    private String objectId;
    private String createdAt;
    private String tableName;

    public BmobObject() {
        tableName = getClass().getSimpleName();
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Gives the object a new objectId and createdAt, keeps it in its table and reports the id.
     */
    public void save(SaveListener<String> listener) {
        objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        BmobTables.add(this);
        listener.done(objectId, null);
    }
}
