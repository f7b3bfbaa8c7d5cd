/*
 * Stand-in for the serial port's native library (libserial_port), which cannot be had: it gives
 * talverix.android.hardware.serial.SerialPort its two native methods on a Linux host, so that the
 * port opens a device file, a pty or a plain file. A terminal gets the baud rate and parity
 * (SerialActivity's index: 1 none, 2 even, 3 odd) in raw mode; other files are opened as they are.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libserial_port.so stubs/main/native/serial_port.c
 * and put its folder on java.library.path.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(jint baudrate)
{
	switch (baudrate) {
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	case 230400: return B230400;
	default: return 0;
	}
}

JNIEXPORT jobject JNICALL Java_talverix_android_hardware_serial_SerialPort_open(JNIEnv *env, jclass cls,
		jstring path, jint baudrate, jint parity, jint flags)
{
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	int fd = open(name, O_RDWR | O_NOCTTY | flags);
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (fd == -1)
		return NULL;

	if (isatty(fd)) {
		struct termios cfg;
		speed_t speed = to_speed(baudrate);
		if (tcgetattr(fd, &cfg) != 0) {
			close(fd);
			return NULL;
		}
		cfmakeraw(&cfg);
		if (speed != 0) {
			cfsetispeed(&cfg, speed);
			cfsetospeed(&cfg, speed);
		}
		cfg.c_cflag &= ~(PARENB | PARODD);
		if (parity == 2)
			cfg.c_cflag |= PARENB;
		else if (parity == 3)
			cfg.c_cflag |= PARENB | PARODD;
		if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
			close(fd);
			return NULL;
		}
	}

	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	jmethodID init = (*env)->GetMethodID(env, fdClass, "<init>", "()V");
	jfieldID fdField = (*env)->GetFieldID(env, fdClass, "fd", "I");
	jobject descriptor = (*env)->NewObject(env, fdClass, init);
	(*env)->SetIntField(env, descriptor, fdField, fd);
	return descriptor;
}

JNIEXPORT void JNICALL Java_talverix_android_hardware_serial_SerialPort_close(JNIEnv *env, jobject thiz)
{
	jclass portClass = (*env)->GetObjectClass(env, thiz);
	jfieldID descriptorField = (*env)->GetFieldID(env, portClass, "fileDescriptor", "Ljava/io/FileDescriptor;");
	jobject descriptor = (*env)->GetObjectField(env, thiz, descriptorField);
	if (descriptor == NULL)
		return;
	jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	jfieldID fdField = (*env)->GetFieldID(env, fdClass, "fd", "I");
	jint fd = (*env)->GetIntField(env, descriptor, fdField);
	if (fd >= 0) {
		close(fd);
		(*env)->SetIntField(env, descriptor, fdField, -1);
	}
}
