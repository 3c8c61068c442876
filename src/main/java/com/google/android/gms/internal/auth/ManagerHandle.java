/*
 * Package-private empty interface; BaseStub's static registry field has this type.
 */
package com.google.android.gms.internal.auth;

interface ManagerHandle {

}
