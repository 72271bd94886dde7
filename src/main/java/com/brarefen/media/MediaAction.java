package com.brarefen.media;

/**
 * What a campaign element does when tapped: its action type ("1".."19"), the value it acts on
 * (URL, number, address...), the message that goes with it and the label shown for it.
 */
public class MediaAction {

    private String actionType;
    private String data1;
    private String data2;
    private String label;

    public String getType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getValue() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getMessage() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
