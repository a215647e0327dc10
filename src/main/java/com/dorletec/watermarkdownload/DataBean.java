package com.dorletec.watermarkdownload;

/**
 * One banner page: the drawable resource it shows.
 */
public class DataBean {

    /**
     * Zero until set, which no drawable resource uses.
     */
    private int srcId;

    public int getSrcId() {
        return srcId;
    }

    public void setSrcId(int srcId) {
        this.srcId = srcId;
    }
}
