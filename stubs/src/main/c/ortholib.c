/*
 * Stand-in for the maker's native library "ortholib" (a Windows DLL that can't be had): only the
 * process id that PathspeedAPI.readyForData reads through Environment.nGetPID() and hands to the
 * PathSpeed host. Built by stubs/pom.xml into stubs/target/native/libortholib.so.
 */
#include <jni.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_dranora_ortho_env_Environment_nGetPID(JNIEnv *env, jclass cls)
{
	return (jint) getpid();
}
