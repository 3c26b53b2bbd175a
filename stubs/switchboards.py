# Switchboard stand-in: one MQTT client per switchboard of home.json (S1, S2, ... of a roomd entry) that obeys
# the app's commands and reports its states, plus the Wi-Fi set-up endpoint and test views on plain HTTP.
# Usage: switchboards.py [HTTP_PORT]
import json, os, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
import paho.mqtt.client as mqtt

HOME = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'home.json')))
lock = threading.Lock()
wifi = {}


class Board:
    def __init__(self, entry, n, actions):
        self.pub, self.sub, self.n, self.actions = entry['pub'], entry['sub'], n, actions
        self.states = ['0'] * len(actions)
        self.last_timer = self.last_schedule = None
        self.client = mqtt.Client(*([mqtt.CallbackAPIVersion.VERSION1] if hasattr(mqtt, 'CallbackAPIVersion') else []),
                                  client_id='board-%s-S%d' % (self.pub.split('/')[1], n))
        self.client.username_pw_set(HOME['key1'], HOME['key2'])
        self.client.on_connect = lambda c, u, flags, rc: rc == 0 and [c.subscribe(self.pub + s, 1) for s in
                                                                      ('', HOME['grouping'], HOME['timer'], HOME['scheduling'])]
        self.client.on_message = lambda c, u, msg: self.command(msg.topic, msg.payload.decode(errors='replace'))
        self.client.connect_async(HOME['IP'], HOME['PORT'])
        self.client.loop_start()

    def set(self, action, value):  # value None toggles
        i = self.actions.index(action)
        self.states[i] = value if value is not None else ('0' if self.states[i] == '1' else '1')

    def command(self, topic, payload):
        suffix = topic[len(self.pub):]
        with lock:
            if payload.startswith('{'):
                try:
                    cmd = json.loads(payload)
                    mine = str(cmd['a'])[:1] in self.actions
                    if mine and 't' in cmd and suffix == HOME['timer']:
                        threading.Timer(float(cmd['t']) * 60, self.apply, [str(cmd['a'])]).start()
                        self.last_timer = dict(cmd, received=time.strftime('%Y-%m-%d %H:%M:%S'))
                    elif mine and suffix == HOME['scheduling']:
                        self.last_schedule = dict(cmd, received=time.strftime('%Y-%m-%d %H:%M:%S'))
                    else:
                        return
                except (ValueError, TypeError, KeyError):
                    return
            elif suffix == '' and payload in self.actions:
                self.set(payload, None)
            elif suffix == HOME['grouping'] and payload in ('z0', 'z1'):
                self.states = [payload[1]] * len(self.states)
            elif suffix == HOME['grouping'] and len(payload) == 2 and payload[0] in self.actions and payload[1] in '01':
                self.set(payload[0], payload[1])
            else:
                return
            print('S%d' % self.n, topic, payload, '->', self.states, flush=True)
        self.report()

    def apply(self, a):
        with lock:
            self.set(a[0], '0' if a[1:] == '0' else '1')
            print('S%d' % self.n, 'timer', a, '->', self.states, flush=True)
        self.report()

    def report(self):
        with lock:
            msg = json.dumps({'S%d' % self.n: self.states})
        self.client.publish(self.sub, msg)


boards = []
for room in HOME['rooms']:
    for entry in room['roomd']:
        actions = [d['action'] for d in entry['device']]
        for n, count in enumerate(entry['namer'], 1):
            boards.append(Board(entry, n, actions[:int(count)]))
            actions = actions[int(count):]


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == '/a':
            try:
                got = json.loads(parse_qs(url.query)['json'][0])
                wifi.update(ssid=got['ssid'], password=got['password'])
            except (KeyError, ValueError, TypeError):
                return self.answer(400, {'INFO': 'json with ssid and password expected'})
            return self.answer(200, {'status': 'ok', 'ssid': wifi['ssid']})
        if url.path == '/stub/wifi':
            return self.answer(200, wifi)
        if url.path == '/stub/state':
            state = {}
            with lock:
                for b in boards:
                    state.setdefault(b.pub.split('/')[1], {})['S%d' % b.n] = {
                        'pub': b.pub, 'sub': b.sub, 'actions': b.actions, 'states': list(b.states),
                        'connected': b.client.is_connected(), 'last_timer': b.last_timer,
                        'last_schedule': b.last_schedule}
            return self.answer(200, state)
        self.answer(404, {'INFO': 'No such path'})


def heartbeat():
    while True:
        time.sleep(5)
        for b in boards:
            b.report()


if __name__ == '__main__':
    threading.Thread(target=heartbeat, daemon=True).start()
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8089), Handler)
    print('%d switchboards; set-up on http://127.0.0.1:%d' % (len(boards), server.server_port), flush=True)
    server.serve_forever()
