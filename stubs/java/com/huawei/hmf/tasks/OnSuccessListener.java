// Stand-in for the Huawei HMF tasks library, which no registry here serves: told a task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
