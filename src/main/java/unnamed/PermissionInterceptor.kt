package unnamed

import com.hjq.permissions.IPermissionInterceptor

/**
 * The permission requests' interceptor: XXPermissions' own handling of each request step.
 */
class PermissionInterceptor : IPermissionInterceptor
