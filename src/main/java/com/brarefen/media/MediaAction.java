package com.brarefen.media;

/**
 * What a campaign element does when tapped: its action type ("1".."19"), the value it acts on
 * (URL, number, address...), the message that goes with it and the label shown for it.
 */
public class MediaAction {

    private String actionType;
    private String value;
    private String message;
    private String label;

    public String getType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
