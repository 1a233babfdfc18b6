#!/usr/bin/env python3
"""Stand-in for the Nexo sign-in server (a sign-in service, not rebuilt here).

Serves the endpoints that the app's string resources name, on localhost:8089, from
providers.json and users.json beside this file. Tokens are issued per sign-in and kept in memory.
Start: python3 stubs/nexo_server.py [port]
"""
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse

HERE = Path(__file__).parent
PROVIDERS = json.loads((HERE / "providers.json").read_text(encoding="utf-8"))
USERS = json.loads((HERE / "users.json").read_text(encoding="utf-8"))
TOKENS = {}
PORTAL = "https://portal.example/"


def issue_token(user):
    token = uuid.uuid4().hex
    TOKENS[token] = user
    return token


def user_for_provider(provider, account_id=None, mail=None):
    for user in USERS:
        linked = user.get("providers", {}).get(provider)
        if linked is not None and (account_id in (None, linked) or (mail and mail == user["mail"])):
            return user
    return None


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, headers=()):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/providers":
            self.reply(200, PROVIDERS)
        elif url.path == "/identity/login":
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            user = user_for_provider(query.get("identifier"))
            if user is None:
                self.reply(404, "No hay una cuenta para ese proveedor")
            else:
                self.reply(302, "", [("Location", PORTAL + "?token=" + issue_token(user))])
        else:
            self.reply(404, "No encontrado")

    def do_POST(self):
        path, body = urlparse(self.path).path, self.body()
        if path == "/user/authenticate":
            user = next((u for u in USERS if u["mail"] == body.get("User")), None)
            if user is None or user["password"] != body.get("Password"):
                self.reply(200, {"Result": 1, "Data": "Usuario o contraseña incorrectos"})
            else:
                self.reply(200, {"Result": 0, "Data": issue_token(user)})
        elif path == "/user/validate":
            provider = {1: "Google", 2: "Facebook"}.get(body.get("ProviderIdentifier"))
            user = provider and user_for_provider(provider, body.get("Id"), body.get("Mail"))
            if user:
                self.reply(200, issue_token(user))
            else:
                self.reply(401, "No hay un usuario para esa cuenta")
        elif path == "/user/profile":
            user = TOKENS.get(body.get("token"))
            if user is None:
                self.reply(401, {"Message": "Token desconocido"})
            else:
                self.reply(200, {"Name": user["name"], "LastName": user["surname"],
                                 "User": user["mail"], "ProfileImage": user["image"]})
        else:
            self.reply(404, "No encontrado")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print(f"Nexo stand-in on http://localhost:{port}", flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
