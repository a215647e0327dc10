package com.dorletec.watermarkdownload;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One finished download, a row of t_haveedtask.
 */
@Entity(tableName = "t_haveedtask", indices = {@Index("title")})
public class DoneTaskInfo {
    private String title;
    private String urlMd5;
    // Leave this at 0 before inserting so that Room generates the key;
    // DownedTaskAdapter.deleteItem finds rows by this value.
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String taskId;
    private String taskUrl;
    // Sizes and speed are kept as ready-made text, and DownedTaskAdapter shows totalSize and speed
    // side by side without parsing them.
    private String totalSize;
    private String receiveSize;
    // BgmExtractTest expects the saved file's path here, and it is the path a row tap passes to
    // the player under video_url.
    private String localPath;
    // Room stores this boolean as an integer column holding 0 or 1.
    private boolean taskStatu;
    private String postImgUrl;
    private String filePath;
    private String speed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlMd5() {
        return urlMd5;
    }

    public void setUrlMd5(String urlMd5) {
        this.urlMd5 = urlMd5;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public String getReceiveSize() {
        return receiveSize;
    }

    public void setReceiveSize(String receiveSize) {
        this.receiveSize = receiveSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isTaskStatu() {
        return taskStatu;
    }

    public void setTaskStatu(boolean taskStatu) {
        this.taskStatu = taskStatu;
    }

    public String getPostImgUrl() {
        return postImgUrl;
    }

    public void setPostImgUrl(String postImgUrl) {
        this.postImgUrl = postImgUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
