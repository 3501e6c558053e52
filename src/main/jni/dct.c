/*
 * Native methods of com.zalbevia.stegais.NativeMethods on libjpeg-turbo.
 *
 * A DCT coefficient is usable when it is an AC coefficient (index 1..63 of its block) whose value
 * is neither 0 nor 1. A message bit goes into the lowest bit of a usable coefficient, which keeps
 * it usable, so the revealing side finds the same places.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <setjmp.h>
#include <jpeglib.h>
#include <jerror.h>

/* Place of a usable coefficient: component, block row, block column, index in the block. */
typedef struct {
	int ci;
	int by;
	int bx;
	int bi;
} DCTCoefficient;

/* Usable coefficients of the last loaded JPEG, in file order, and their shuffled copy. */
static DCTCoefficient *list = NULL;
static int listSize = 0;
static DCTCoefficient *shuffled = NULL;
static int shuffledSize = 0;

struct error_manager {
	struct jpeg_error_mgr pub;
	jmp_buf jump;
};

/* One input JPEG and, when writing, one output JPEG. */
struct job {
	struct jpeg_decompress_struct in;
	struct jpeg_compress_struct out;
	struct error_manager err;
	FILE *inFile;
	FILE *outFile;
	jvirt_barray_ptr *coefficients;
};

static void errorExit(j_common_ptr cinfo) {
	(*cinfo->err->output_message)(cinfo);
	longjmp(((struct error_manager *) cinfo->err)->jump, 1);
}

static void initJob(struct job *j) {
	memset(j, 0, sizeof(*j));
	j->in.err = jpeg_std_error(&j->err.pub);
	j->out.err = &j->err.pub;
	j->err.pub.error_exit = errorExit;
}

static void endJob(struct job *j) {
	jpeg_destroy_compress(&j->out);
	jpeg_destroy_decompress(&j->in);
	if (j->inFile != NULL)
		fclose(j->inFile);
	if (j->outFile != NULL)
		fclose(j->outFile);
}

/* -2 when libjpeg ran out of memory, -1 for any other failure. */
static int errorCode(struct job *j) {
	return j->err.pub.msg_code == JERR_OUT_OF_MEMORY ? -2 : -1;
}

static FILE *openFile(JNIEnv *env, jstring name, const char *mode) {
	const char *path = (*env)->GetStringUTFChars(env, name, NULL);
	FILE *file = fopen(path, mode);
	(*env)->ReleaseStringUTFChars(env, name, path);
	return file;
}

/* Opens the input and reads its header; the caller has set the jump. 0 when it can't be opened. */
static int openInput(struct job *j, JNIEnv *env, jstring name, int keepMarkers) {
	int m;
	if ((j->inFile = openFile(env, name, "rb")) == NULL)
		return 0;
	jpeg_create_decompress(&j->in);
	jpeg_stdio_src(&j->in, j->inFile);
	if (keepMarkers) {
		jpeg_save_markers(&j->in, JPEG_COM, 0xFFFF);
		for (m = 0; m < 16; m++)
			jpeg_save_markers(&j->in, JPEG_APP0 + m, 0xFFFF);
	}
	jpeg_read_header(&j->in, TRUE);
	return 1;
}

static int readCoefficients(struct job *j, JNIEnv *env, jstring name, int keepMarkers) {
	if (!openInput(j, env, name, keepMarkers))
		return 0;
	j->coefficients = jpeg_read_coefficients(&j->in);
	return 1;
}

static int openOutput(struct job *j, JNIEnv *env, jstring name) {
	if ((j->outFile = openFile(env, name, "wb")) == NULL)
		return 0;
	jpeg_create_compress(&j->out);
	jpeg_stdio_dest(&j->out, j->outFile);
	return 1;
}

/* Writes the input's saved markers, except those that the compressor writes itself. */
static void copyMarkers(struct job *j) {
	jpeg_saved_marker_ptr marker;
	for (marker = j->in.marker_list; marker != NULL; marker = marker->next) {
		if (j->out.write_JFIF_header && marker->marker == JPEG_APP0 && marker->data_length >= 5
				&& memcmp(marker->data, "JFIF", 5) == 0)
			continue;
		if (j->out.write_Adobe_marker && marker->marker == JPEG_APP0 + 14
				&& marker->data_length >= 5 && memcmp(marker->data, "Adobe", 5) == 0)
			continue;
		jpeg_write_marker(&j->out, marker->marker, marker->data, marker->data_length);
	}
}

/* Counts the usable coefficients, and records their places in file order when places is set. */
static int collect(struct job *j, DCTCoefficient *places) {
	int count = 0, ci, by, bx, bi;
	for (ci = 0; ci < j->in.num_components; ci++) {
		jpeg_component_info *comp = &j->in.comp_info[ci];
		for (by = 0; by < (int) comp->height_in_blocks; by++) {
			JBLOCKARRAY rows = (*j->in.mem->access_virt_barray)((j_common_ptr) &j->in,
					j->coefficients[ci], by, 1, FALSE);
			for (bx = 0; bx < (int) comp->width_in_blocks; bx++) {
				for (bi = 1; bi < DCTSIZE2; bi++) {
					JCOEF value = rows[0][bx][bi];
					if (value == 0 || value == 1)
						continue;
					if (places != NULL) {
						places[count].ci = ci;
						places[count].by = by;
						places[count].bx = bx;
						places[count].bi = bi;
					}
					count++;
				}
			}
		}
	}
	return count;
}

/* The coefficient at a place, or NULL when the place lies outside this JPEG. */
static JCOEF *coefficientAt(struct job *j, const DCTCoefficient *place, boolean writable) {
	jpeg_component_info *comp;
	if (place->ci >= j->in.num_components)
		return NULL;
	comp = &j->in.comp_info[place->ci];
	if (place->by >= (int) comp->height_in_blocks || place->bx >= (int) comp->width_in_blocks)
		return NULL;
	return &(*j->in.mem->access_virt_barray)((j_common_ptr) &j->in,
			j->coefficients[place->ci], place->by, 1, writable)[0][place->bx][place->bi];
}

JNIEXPORT jint JNICALL Java_com_zalbevia_stegais_NativeMethods_computeNumberOfDCTS(JNIEnv *env,
		jclass cls, jstring fname) {
	struct job j;
	int total, ci;
	initJob(&j);
	if (setjmp(j.err.jump) || !readCoefficients(&j, env, fname, 0)) {
		total = errorCode(&j);
		endJob(&j);
		return total;
	}
	total = 0;
	for (ci = 0; ci < j.in.num_components; ci++)
		total += j.in.comp_info[ci].height_in_blocks * j.in.comp_info[ci].width_in_blocks * DCTSIZE2;
	endJob(&j);
	return total;
}

JNIEXPORT jint JNICALL Java_com_zalbevia_stegais_NativeMethods_computeUsableDCTCoefficients(
		JNIEnv *env, jclass cls, jstring fname) {
	struct job j;
	int count;
	initJob(&j);
	if (setjmp(j.err.jump) || !readCoefficients(&j, env, fname, 0)) {
		count = errorCode(&j);
		endJob(&j);
		return count;
	}
	count = collect(&j, NULL);
	endJob(&j);
	return count;
}

JNIEXPORT jint JNICALL Java_com_zalbevia_stegais_NativeMethods_computeUsableDCTCoefficientsLinkedList(
		JNIEnv *env, jclass cls, jstring fname) {
	struct job j;
	int count;
	free(list);
	list = NULL;
	listSize = 0;
	initJob(&j);
	if (setjmp(j.err.jump) || !readCoefficients(&j, env, fname, 0)) {
		count = errorCode(&j);
		endJob(&j);
		return count;
	}
	count = collect(&j, NULL);
	list = malloc((count > 0 ? count : 1) * sizeof(DCTCoefficient));
	if (list == NULL) {
		endJob(&j);
		return -2;
	}
	listSize = collect(&j, list);
	endJob(&j);
	return listSize;
}

JNIEXPORT jint JNICALL Java_com_zalbevia_stegais_NativeMethods_getSizeOfLinkedList(JNIEnv *env,
		jclass cls) {
	return listSize;
}

JNIEXPORT jint JNICALL Java_com_zalbevia_stegais_NativeMethods_getSizeOfShuffledLinkedList(
		JNIEnv *env, jclass cls) {
	return shuffledSize;
}

static uint64_t rotateLeft(uint64_t x, int k) {
	return (x << k) | (x >> (64 - k));
}

/* xoshiro256** step. */
static uint64_t nextRandom(uint64_t *s) {
	uint64_t result = rotateLeft(s[1] * 5, 7) * 9, t = s[1] << 17;
	s[2] ^= s[0];
	s[3] ^= s[1];
	s[1] ^= s[2];
	s[0] ^= s[3];
	s[2] ^= t;
	s[3] = rotateLeft(s[3], 45);
	return result;
}

JNIEXPORT jint JNICALL Java_com_zalbevia_stegais_NativeMethods_shuffleArrayOfDCTs(JNIEnv *env,
		jclass cls, jbyteArray uniqueSeed) {
	uint64_t state[4] = { 0, 0, 0, 0 };
	jsize length = (*env)->GetArrayLength(env, uniqueSeed);
	jbyte *seed = (*env)->GetByteArrayElements(env, uniqueSeed, NULL);
	int i;
	for (i = 0; i < length && i < 32; i++)
		state[i / 8] |= (uint64_t) (uint8_t) seed[i] << (8 * (i % 8));
	(*env)->ReleaseByteArrayElements(env, uniqueSeed, seed, JNI_ABORT);
	if ((state[0] | state[1] | state[2] | state[3]) == 0)
		state[0] = 1;

	free(shuffled);
	shuffledSize = 0;
	shuffled = malloc((listSize > 0 ? listSize : 1) * sizeof(DCTCoefficient));
	if (shuffled == NULL)
		return -2;
	memcpy(shuffled, list, listSize * sizeof(DCTCoefficient));
	shuffledSize = listSize;
	for (i = shuffledSize - 1; i > 0; i--) {
		int other = (int) (nextRandom(state) % (uint64_t) (i + 1));
		DCTCoefficient swap = shuffled[i];
		shuffled[i] = shuffled[other];
		shuffled[other] = swap;
	}
	return shuffledSize;
}

JNIEXPORT jint JNICALL Java_com_zalbevia_stegais_NativeMethods_hideToDCTCoefficientsLinkedList(
		JNIEnv *env, jclass cls, jstring inFilename, jstring outFilename, jbyteArray messageToHide) {
	struct job j;
	jbyte *volatile message = NULL;
	jsize length, bit;
	initJob(&j);
	if (messageToHide == NULL)
		return 0;
	length = (*env)->GetArrayLength(env, messageToHide);
	if ((int64_t) length * 8 > shuffledSize)
		return 0;
	if (setjmp(j.err.jump) || !readCoefficients(&j, env, inFilename, 1)
			|| !openOutput(&j, env, outFilename)) {
		if (message != NULL)
			(*env)->ReleaseByteArrayElements(env, messageToHide, message, JNI_ABORT);
		endJob(&j);
		return 0;
	}
	message = (*env)->GetByteArrayElements(env, messageToHide, NULL);
	for (bit = 0; bit < length * 8; bit++) {
		JCOEF *value = coefficientAt(&j, &shuffled[bit], TRUE);
		if (value == NULL)
			ERREXIT(&j.in, JERR_BAD_VIRTUAL_ACCESS);
		*value = (JCOEF) ((*value & ~1) | ((message[bit / 8] >> (7 - bit % 8)) & 1));
	}
	jpeg_copy_critical_parameters(&j.in, &j.out);
	jpeg_write_coefficients(&j.out, j.coefficients);
	copyMarkers(&j);
	jpeg_finish_compress(&j.out);
	jpeg_finish_decompress(&j.in);
	(*env)->ReleaseByteArrayElements(env, messageToHide, message, JNI_ABORT);
	endJob(&j);
	return 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_zalbevia_stegais_NativeMethods_revealFromDCTCoefficientsLinkedList(
		JNIEnv *env, jclass cls, jstring filename) {
	struct job j;
	jbyte *volatile revealed = NULL;
	jbyteArray result;
	int length = shuffledSize / 8, bit;
	initJob(&j);
	if (setjmp(j.err.jump) || !readCoefficients(&j, env, filename, 0)
			|| (revealed = calloc(length > 0 ? length : 1, 1)) == NULL) {
		free(revealed);
		endJob(&j);
		return (*env)->NewByteArray(env, 0);
	}
	for (bit = 0; bit < length * 8; bit++) {
		JCOEF *value = coefficientAt(&j, &shuffled[bit], FALSE);
		if (value == NULL)
			ERREXIT(&j.in, JERR_BAD_VIRTUAL_ACCESS);
		revealed[bit / 8] |= (jbyte) ((*value & 1) << (7 - bit % 8));
	}
	endJob(&j);
	result = (*env)->NewByteArray(env, length);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, length, revealed);
	free(revealed);
	return result;
}

JNIEXPORT jint JNICALL Java_com_zalbevia_stegais_NativeMethods_scaleDownImage(JNIEnv *env,
		jclass cls, jstring inFilename, jstring outFilename) {
	struct job j;
	JSAMPARRAY row;
	int code;
	initJob(&j);
	if (setjmp(j.err.jump) || !openInput(&j, env, inFilename, 1)) {
		code = errorCode(&j);
		endJob(&j);
		return code;
	}
	if (!openOutput(&j, env, outFilename)) {
		endJob(&j);
		return -3;
	}
	j.in.scale_num = 1;
	j.in.scale_denom = 2;
	jpeg_start_decompress(&j.in);
	j.out.image_width = j.in.output_width;
	j.out.image_height = j.in.output_height;
	j.out.input_components = j.in.output_components;
	j.out.in_color_space = j.in.out_color_space;
	jpeg_set_defaults(&j.out);
	jpeg_start_compress(&j.out, TRUE);
	copyMarkers(&j);
	row = (*j.in.mem->alloc_sarray)((j_common_ptr) &j.in, JPOOL_IMAGE,
			j.in.output_width * j.in.output_components, 1);
	while (j.in.output_scanline < j.in.output_height) {
		jpeg_read_scanlines(&j.in, row, 1);
		jpeg_write_scanlines(&j.out, row, 1);
	}
	jpeg_finish_compress(&j.out);
	jpeg_finish_decompress(&j.in);
	endJob(&j);
	return 1;
}
