// Stand-in for Huawei's async tasks (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.async.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
