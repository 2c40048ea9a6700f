"""Stand-in for the app's blog server, which can't be had here.

Serves the posts in posts.json beside this file, read anew at each request, on 127.0.0.1 at the
port given as the only argument:
  POST /mysite/blog_makeup/get_latest_category (form field limit): the newest `limit` posts
  POST /mysite/blog_makeup/get_latest_new_category?guid=N: the posts whose guid is above N
each as {"posts": [...]}, newest guid first; any other path is 404.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

POSTS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "posts.json")
PREFIX = "/mysite/blog_makeup/"


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode("utf-8"))
        with open(POSTS, encoding="utf-8") as f:
            posts = sorted(json.load(f), key=lambda p: p["guid"], reverse=True)
        if url.path == PREFIX + "get_latest_category":
            posts = posts[:int(form.get("limit", ["30"])[0])]
        elif url.path == PREFIX + "get_latest_new_category":
            newest = int(parse_qs(url.query).get("guid", ["0"])[0])
            posts = [p for p in posts if p["guid"] > newest]
        else:
            self.send_error(404)
            return
        body = json.dumps({"posts": posts}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
