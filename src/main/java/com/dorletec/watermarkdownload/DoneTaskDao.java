/*
 * Data-access contract for DoneTaskInfo records: list all records, look them up by task id, insert
 * and delete.
 */
package com.dorletec.watermarkdownload;

import java.util.List;

public interface DoneTaskDao {
    List<DoneTaskInfo> getAll();

    List<DoneTaskInfo> getById(String taskId);

    void insert(DoneTaskInfo doneTaskInfo);

    void delete(DoneTaskInfo doneTaskInfo);
}
