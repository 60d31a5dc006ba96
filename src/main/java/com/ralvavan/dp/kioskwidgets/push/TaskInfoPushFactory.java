package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

/**
 * Gives the TaskInfo pushed with the download task of an issue.
 */
public interface TaskInfoPushFactory {

    TaskInfo getTaskInfo(IssueKiosk issue, Context context);
}
