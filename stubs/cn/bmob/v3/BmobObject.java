/*
 * Stand-in for the Bmob SDK's BmobObject: a row of the server table named after the subclass,
 * saved and updated in the tables that the Bmob stand-in holds.
 */
package cn.bmob.v3;

import com.google.gson.JsonObject;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void save(final SaveListener<String> listener) {
        final JsonObject row = Bmob.insert(getClass().getSimpleName(),
                Bmob.GSON.toJsonTree(this).getAsJsonObject());
        objectId = row.get("objectId").getAsString();
        createdAt = row.get("createdAt").getAsString();
        updatedAt = row.get("updatedAt").getAsString();
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(objectId, null);
            }
        });
    }

    /**
     * Changes only the fields set on this object (null fields are left as they are).
     */
    public void update(String objectId, final UpdateListener listener) {
        JsonObject fields = Bmob.GSON.toJsonTree(this).getAsJsonObject();
        fields.remove("objectId");
        fields.remove("createdAt");
        fields.remove("updatedAt");
        final boolean updated = Bmob.update(getClass().getSimpleName(), objectId, fields);
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(updated ? null : new BmobException(101, "object not found"));
            }
        });
    }
}
