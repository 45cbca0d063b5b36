/*
 * The JNI library that SplashScreen loads ("native-lib"). stringFromJNI2() answers
 * "<content server base URL>K1K<category code>"; both values are build settings that the build passes to the
 * compiler (pom.xml: content.server.url and category.code).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_rk_physicsinhindi_SplashScreen_stringFromJNI2(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, CONTENT_SERVER_URL "K1K" CATEGORY_CODE);
}
