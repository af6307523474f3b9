// Stand-in for VideoProcessor (not served here; the real one transcodes with MediaCodec, which cannot run here):
// process() copies the input file to the output unchanged; size and bitrate are ignored.
package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String input, output;

        public Processor input(String path) {
            input = path;
            return this;
        }

        public Processor output(String path) {
            output = path;
            return this;
        }

        public Processor outWidth(int width) {
            return this;
        }

        public Processor outHeight(int height) {
            return this;
        }

        public Processor bitrate(int bitrate) {
            return this;
        }

        public void process() throws Exception {
            try (Source in = Okio.source(new File(input)); BufferedSink out = Okio.buffer(Okio.sink(new File(output)))) {
                out.writeAll(in);
            }
        }
    }
}
