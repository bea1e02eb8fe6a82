// Stand-in for the videocache library's FileNameGenerator.
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
