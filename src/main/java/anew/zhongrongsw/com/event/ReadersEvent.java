package anew.zhongrongsw.com.event;

/**
 * Immutable. For Anew and Question, id names the item and readers is its new reader count; for
 * Message, id is null and readers is the unread message count.
 */
public class ReadersEvent {

    public enum Type {
        Anew,
        Question,
        Message,
    }

    private final Type type;
    private final String id;
    private final int readers;

    public ReadersEvent(Type type, String id, int readers) {
        this.type = type;
        this.id = id;
        this.readers = readers;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public int getReaders() {
        return readers;
    }
}
