#!/usr/bin/env python3
"""Stand-in for the apps' web servers (the site and its tag lists).

Serves the files of a folder (default: stubs/site beside this file) for whatever host a request
names, so that a JVM started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT reaches it for
the apps' fixed http:// addresses. A path that names a folder serves its index.json.
Usage: python3 stubs/site_server.py [PORT [FOLDER]]   (PORT defaults to 8808)
"""
import http.server
import mimetypes
import os
import sys
import urllib.parse

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8808
ROOT = os.path.realpath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), 'site'))


class SiteHandler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        # a proxy request names the whole address, a plain one only the path
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        file = os.path.realpath(os.path.join(ROOT, path.lstrip('/')))
        if os.path.isdir(file):
            file = os.path.join(file, 'index.json')
        if not file.startswith(ROOT + os.sep) or not os.path.isfile(file):
            self.send_error(404)
            return
        with open(file, 'rb') as f:
            body = f.read()
        self.send_response(200)
        self.send_header('Content-Type', mimetypes.guess_type(file)[0] or 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    print(f'serving {ROOT} on 127.0.0.1:{PORT}', flush=True)
    http.server.ThreadingHTTPServer(('127.0.0.1', PORT), SiteHandler).serve_forever()
