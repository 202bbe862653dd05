// Stand-in for Huawei's hmf tasks (Huawei Mobile Services), not the library itself.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
