package unnamed;

import java.util.Enumeration;

/**
 * What a RecordStoreManager keeps: the store's name, the entities to save, a new entity for each
 * record loaded, and a reset when a load fails.
 */
public interface RecordStoreOwner
{
    public abstract String getStoreName();
    public abstract Entity newEntity();
    public abstract void addEntity(Entity entity);
    public abstract Enumeration getItems();
    public abstract void reset(boolean state);
}
