// Stand-in for the push-service SDK: the result of an alias operation.
package cn.jpush.android.api;

public class JPushMessage {
    private final String alias;
    private final int sequence, errorCode;

    public JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
