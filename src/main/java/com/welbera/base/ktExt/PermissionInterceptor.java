package com.welbera.base.ktExt;

import com.hjq.permissions.IPermissionInterceptor;

/**
 * 权限申请拦截器: 授予与拒绝的结果原样交给回调
 */
public final class PermissionInterceptor implements IPermissionInterceptor {
}
