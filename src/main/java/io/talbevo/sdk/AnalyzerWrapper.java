package io.talbevo.sdk;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

/**
 * Holds the delegate analyzer and passes each frame on to it.
 */
public final class AnalyzerWrapper implements ImageAnalysis.Analyzer {
    public final ImageAnalysis.Analyzer delegate;

    public AnalyzerWrapper(ImageAnalysis.Analyzer delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void analyze(ImageProxy imageProxy) {
        delegate.analyze(imageProxy);
    }
}
