package com.dravolio.mujuren.job.base;

import android.os.AsyncTask;

/**
 * @category 后台执行的基础任务
 */
public abstract class JobBaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	
}
