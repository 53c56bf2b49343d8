/*
 * Works out how a decoded image should be rotated, mirrored and downsampled, from its EXIF data
 * and the caller's rotation and resize options. getRotationDegrees and getOrientationAfterRotation
 * combine the image's own rotation or mirrored orientation with the requested angle.
 * getTransformMatrix turns that result into an Android Matrix, and calculateSampleSize uses it to
 * decide whether width and height swap before scaling to the resize target. computeFitScale and
 * toSampleSize turn that target into a sample value clamped to 1..8, and every method is static
 * with no state beyond the constant orientation list.
 */
package unnamed;

import android.graphics.Matrix;

public class ExifOrientationHelper {
    
    // Mirrored EXIF orientations, ordered so that each step adds a 90 degree rotation
    public static final ImmutableList<Integer> EXIF_ORIENTATIONS = ImmutableList.of(2, 7, 4, 5);
    
    /**
     * Gives the scale that makes the source at least as large as the requested size on both sides,
     * then shrinks it so that neither side passes maxDimension.
     */
    public static float computeFitScale(ResizeOptions resizeOptions, int sourceWidth, int sourceHeight) {
        // Without resize options the image keeps its size.
        if (resizeOptions == null) {
            return 1.0f;
        }
        float widthScale = resizeOptions.width / (float) sourceWidth;
        float heightScale = resizeOptions.height / (float) sourceHeight;
        // The larger ratio is taken, so the side that needs more growth decides the scale before
        // the maximum clamp.
        float scale = Math.max(widthScale, heightScale);
        float maxDimension = resizeOptions.maxDimension;
        // Keep both scaled sides within the maximum dimension
        if (sourceWidth * scale > maxDimension) {
            scale = maxDimension / sourceWidth;
        }
        if (sourceHeight * scale > maxDimension) {
            scale = maxDimension / sourceHeight;
        }
        return scale;
    }
    
    public static int getExifRotation(EncodedImage encodedImage) {
        int rotation = encodedImage.getRotationAngle();
        // Only 90, 180 and 270 are kept; 0 and any other value count as no rotation.
        if (rotation == 90 || rotation == 180 || rotation == 270) {
            return encodedImage.getRotationAngle();
        }
        return 0;
    }
    
    public static int getOrientationAfterRotation(RotationOptions rotationOptions, EncodedImage encodedImage) {
        int currentExif = encodedImage.getExifOrientation();
        // A non-mirrored orientation gives index -1 and throws, so callers check membership in the
        // list first.
        int exifIndex = EXIF_ORIENTATIONS.indexOf(currentExif);
        if (exifIndex < 0) {
            throw new IllegalArgumentException("Only accepts inverted exif orientations");
        } else {
            int index;
            // A forced rotation keeps the image's own orientation (step 0).
            if (rotationOptions.isForceRotation()) {
                index = 0;
            } else {
                // Each quarter turn moves one step along the list. Example: orientation 4 (index
                // 2) with 180 degrees gives (2 + 2) % 4 = 0, so the result is 2.
                index = rotationOptions.getRotationAngle() / 90;
            }
            
            int finalIndex = (exifIndex + index) % EXIF_ORIENTATIONS.size();
            return EXIF_ORIENTATIONS.get(finalIndex);
        }
    }
    
    public static int getRotationDegrees(RotationOptions rotationOptions, EncodedImage encodedImage) {
        if (!rotationOptions.isRotationEnabled()) {
            return 0;
        } else {
            int exifRotation = getExifRotation(encodedImage);
            // A forced rotation uses only the image's own angle and ignores the requested one.
            if (rotationOptions.isForceRotation()) {
                return exifRotation;
            }
            int rotationAngle = rotationOptions.getRotationAngle();
            // Example: an EXIF rotation of 270 plus a requested 180 gives 450 % 360 = 90.
            return (exifRotation + rotationAngle) % 360;
        }
    }
    
    /**
     * True exactly for the values 1 through 8.
     */
    public static boolean isExifOrientation(int orientation) {
        switch(orientation) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * True only for 0, 90, 180 and 270.
     */
    public static boolean isRightAngle(int angle) {
        return angle >= 0 && angle <= 270 && angle % 90 == 0;
    }
    
    /**
     * Returns 8 when EXIF sizes are not used or there are no resize options; otherwise the result
     * is clamped to 1..8.
     */
    public static int calculateSampleSize(RotationOptions rotationOptions, ResizeOptions resizeOptions, EncodedImage encodedImage, boolean useExifSize) {
        if (!useExifSize) {
            return 8;
        } else if (resizeOptions == null) {
            return 8;
        } else {
            int rotation = getRotationDegrees(rotationOptions, encodedImage);
            int orientation = 0;
            if (EXIF_ORIENTATIONS.contains(encodedImage.getExifOrientation())) {
                orientation = getOrientationAfterRotation(rotationOptions, encodedImage);
            }
            // Quarter turns and transposing orientations swap the image sides
            boolean swapDims = rotation == 90 || rotation == 270 || orientation == 5 || orientation == 7;
            int dim1 = swapDims ? encodedImage.getHeight() : encodedImage.getWidth();
            int dim2 = swapDims ? encodedImage.getWidth() : encodedImage.getHeight();
            // dim1 plays the width after any swap.
            float widthRatio = computeFitScale(resizeOptions, dim1, dim2);
            // Example: a ratio of 0.5 and an offset of 0.66 give (int) 4.66 = 4.
            int sampleSize = toSampleSize(widthRatio, resizeOptions.offset);
            if (sampleSize > 8) {
                return 8;
            }
            return sampleSize < 1 ? 1 : sampleSize;
        }
    }
    
    public static int toSampleSize(float viewToImageRatio, float offset) {
        // The cast truncates toward zero, so the offset decides where rounding up starts.
        return (int) (offset + viewToImageRatio * 8.0F);
    }
    
    /**
     * Mirrored orientations get a flip matrix for their post-rotation orientation; all others get
     * a plain rotation. The result is null when nothing needs changing.
     */
    public static Matrix getTransformMatrix(EncodedImage encodedImage, RotationOptions rotationOptions) {
        Matrix matrix = null;
        if (EXIF_ORIENTATIONS.contains(encodedImage.getExifOrientation())) {
            int orientation = getOrientationAfterRotation(rotationOptions, encodedImage);
            matrix = getFlipMatrix(orientation);
        } else {
            int rotation = getRotationDegrees(rotationOptions, encodedImage);
            if (rotation != 0) {
                matrix = new Matrix();
                matrix.setRotate(rotation);
            }
        }
        return matrix;
    }
    
    /**
     * Orientations other than 2, 4, 5 and 7 return null. For the others the rotation is set first
     * and postScale then mirrors the result horizontally.
     */
    public static Matrix getFlipMatrix(int orientation) {
        Matrix matrix = new Matrix();
        
        switch (orientation) {
            case 2:
                matrix.setScale(-1.0F, 1.0F);
                break;
            default:
                return null;
            case 4:
                matrix.setRotate(180.0F);
                matrix.postScale(-1.0F, 1.0F);
                break;
            case 5:
                matrix.setRotate(90.0F);
                matrix.postScale(-1.0F, 1.0F);
                break;
            case 7:
                matrix.setRotate(-90.0F);
                matrix.postScale(-1.0F, 1.0F);
        }
        
        return matrix;
    }
    
    public static int getSampleSize(int inSampleSize) {
        // Integer division: 3 gives 2, 16 gives 0 and is raised to 1, and 0 throws
        // ArithmeticException.
        return Math.max(1, 8 / inSampleSize);
    }
}
