/*
 * Serves files from a directory on disk for GET. The handler's resource prefix is removed once
 * from the resource in the PathParser, and the rest is resolved under the folder. The file is then
 * streamed with a probed content type. Paths that escape the folder, and files that are missing,
 * not regular or unreadable, all get 404.
 */
package com.garvozo.webdev.gateway.handlers;

import com.garvozo.webdev.gateway.servlets.PathParser;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.NonNull;

/**
 * Resource handler which serves files from a mounted folder.
 */
public class MountedFolderResourceHandler extends BaseHandler {

     private final String filePath;
     private final String resourcePath;

     public MountedFolderResourceHandler(@NonNull String filePath, @NonNull String resourcePath) {
          this.filePath = filePath;
          this.resourcePath = resourcePath;
     }

     @Override
     public void doGet(PathParser pathParser, HttpServletRequest req, HttpServletResponse resp)
         throws IOException {
          // replaceOnce removes the first occurrence of the prefix wherever it appears, for
          // example resource /app/js/main.js with prefix /app gives /js/main.js.
          String urlPath = StringUtils.replaceOnce(pathParser.getResource(), resourcePath, "");
          Path base = Path.of(filePath).toAbsolutePath().normalize();
          // Normalizing collapses '..' segments, so the startsWith check compares resolved
          // locations; /../secret ends above base and is refused.
          Path target = Path.of(filePath, urlPath).toAbsolutePath().normalize();
          // Refuse paths that resolve outside of the mounted folder
          if (!target.startsWith(base)) {
               resp.sendError(HttpServletResponse.SC_NOT_FOUND);
               return;
          }
          File f = target.toFile();

          if (f.isFile() && f.canRead()) {
               String contentType = Files.probeContentType(f.toPath());
               // Fall back to a JavaScript content type when the type of a .js file can't be detected.
               if (urlPath.endsWith(".js") && contentType == null) {
                    contentType = "text/javascript";
               }
               resp.setContentType(contentType);
               resp.setContentLength((int) f.length());
               FileUtils.copyFile(f, resp.getOutputStream());
          } else {
               resp.sendError(HttpServletResponse.SC_NOT_FOUND);
          }
     }
}
