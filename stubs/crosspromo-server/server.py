#!/usr/bin/env python3
"""Stand-in for the cross-promo server, which can't be had here: serves the promo sets in this
folder, <appId>.json, and their icons, on this machine's loopback address.

    python3 stubs/crosspromo-server/server.py [port]     (port 8765 by default, as the app's settings say)
"""
import functools
import http.server
import os
import sys

port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
handler = functools.partial(http.server.SimpleHTTPRequestHandler,
                            directory=os.path.dirname(os.path.abspath(__file__)))
print(f"cross-promo stand-in on http://127.0.0.1:{port}/", flush=True)
http.server.ThreadingHTTPServer(("127.0.0.1", port), handler).serve_forever()
