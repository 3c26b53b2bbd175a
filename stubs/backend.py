# Backend stand-in: the app's REST service over HTTPS (users, codes, rooms, children, configs, schedules,
# notifications), state in memory. Usage: backend.py CERT KEY [PORT]. Codes are printed as "OTP <phone> <code>".
import email, email.policy, json, os, random, re, ssl, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HOME = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'home.json')))
ROOM_OF = {r['pub'].split('/')[1]: r for r in HOME['rooms']}  # device id -> room
ENDPOINTS = {}
lock = threading.Lock()


def reset():
    global users, otps, configs, schedules, notes, next_id
    users, otps, configs, schedules, notes, next_id = {}, {}, {}, {}, [], 1


def new_id():
    global next_id
    next_id += 1
    return next_id - 1


def endpoint(f):
    ENDPOINTS[f.__name__] = f
    return f


class Fail(Exception):
    def __init__(self, code, info):
        self.code, self.info = code, info


def user(phone):
    if phone not in users:
        raise Fail(404, 'User does not exist')
    return users[phone]


def by_id(uid):
    for u in users.values():
        if str(u['id']) == str(uid):
            return u
    raise Fail(404, 'User does not exist')


def perms(text):
    return '[' + ', '.join(re.findall(r'\d+', text or '')) + ']'


def public(u, *keys):
    return {k: u[k] for k in keys or ('id', 'phone', 'name', 'email', 'gender', 'created_by', 'device_id',
                                      'room_permissions', 'is_parent')}


def rooms_of(u):
    if u['is_parent'] == 'true':
        return HOME['rooms']
    allowed = re.findall(r'\d+', u['room_permissions'])
    return [r for r in HOME['rooms'] if str(r['roomid']) in allowed]


def send_otp(phone):
    otps[phone] = '%04d' % random.randint(0, 9999)
    print('OTP', phone, otps[phone], flush=True)


def notify(title, message):
    notes.insert(0, {'id': new_id(), 'title': title, 'message': message,
                     'fire_time': time.strftime('%Y-%m-%d %H:%M:%S')})


def need(f, *keys):
    for k in keys:
        if not f.get(k):
            raise Fail(400, k + ' is required')


@endpoint
def add_user(f, arg):
    need(f, 'phone', 'name')
    if f['phone'] in users:
        raise Fail(409, 'User already exists')
    parent = not any(u['is_parent'] == 'true' for u in users.values())
    u = {'id': new_id(), 'phone': f['phone'], 'name': f['name'], 'email': f.get('email', ''),
         'gender': f.get('gender', ''), 'created_by': f.get('created_by', ''), 'device_id': f.get('device_id', ''),
         'is_parent': 'true' if parent else 'false',
         'room_permissions': perms(str([r['roomid'] for r in HOME['rooms']])) if parent else '[]'}
    users[u['phone']] = u
    send_otp(u['phone'])
    return {'INFO': 'User created successfully', 'user_info': public(u, 'id', 'phone', 'name', 'email', 'gender',
                                                                          'created_by', 'device_id')}


@endpoint
def login_user(f, arg):
    need(f, 'phone')
    send_otp(user(f['phone'])['phone'])
    return {'INFO': 'OTP sent successfully'}


@endpoint
def validate_OTP(f, arg):
    need(f, 'phone', 'otp')
    u = user(f['phone'])
    if otps.get(u['phone']) != f['otp']:
        raise Fail(400, 'Invalid OTP')
    del otps[u['phone']]
    if f.get('device_id'):
        u['device_id'] = f['device_id']
    return {'INFO': 'User authenticated successfully', 'rooms_info_available': 'true' if rooms_of(u) else 'false',
            'user_info': public(u)}


@endpoint
def rooms_info(f, arg):
    need(f, 'phone')
    rooms = rooms_of(user(f['phone']))
    if not rooms:
        return {'INFO': 'No rooms available', 'rooms_info_available': 'false'}
    keys = {k: HOME[k] for k in ('key1', 'key2', 'IP', 'PORT')}
    return dict(keys, INFO='Rooms found', rooms_info_available='true', rooms_info=dict(keys, rooms=rooms),
                **{k: HOME[k] for k in ('grouping', 'scheduling', 'timer')})


@endpoint
def get_user_config(f, arg):
    user(arg)
    return {'config': configs[arg]} if arg in configs else {'INFO': 'No config exists.'}


@endpoint
def post_user_config(f, arg):
    need(f, 'phone', 'config')
    user(f['phone'])
    try:
        configs[f['phone']] = json.loads(f['config'])
    except ValueError:
        raise Fail(400, 'config is not JSON')
    return {'INFO': 'Config saved successfully'}


@endpoint
def child_list(f, arg):
    kids = [public(u, 'id', 'name', 'phone', 'room_permissions') for u in users.values()
            if u.get('parent_id') == f.get('parent_id')]
    return {'childs': kids, 'INFO': 'Childs found' if kids else 'No childs exists.'}


@endpoint
def add_child(f, arg):
    need(f, 'phone', 'name', 'rooms', 'parent_id')
    parent = by_id(f['parent_id'])
    if parent['is_parent'] != 'true':
        raise Fail(400, 'Only the home owner can add children')
    if f['phone'] in users:
        raise Fail(409, 'User already exists')
    u = {'id': new_id(), 'phone': f['phone'], 'name': f['name'], 'email': f.get('email', ''),
         'gender': f.get('gender', ''), 'created_by': str(parent['id']), 'device_id': '', 'is_parent': 'false',
         'room_permissions': perms(f['rooms']), 'parent_id': str(parent['id'])}
    users[u['phone']] = u
    notify('Child added', '%s (%s) can now use rooms %s' % (u['name'], u['phone'], u['room_permissions']))
    return {'INFO': 'Child added successfully', 'child_info': public(u, 'id', 'name', 'phone', 'room_permissions')}


def child(f):
    need(f, 'child_id')
    u = by_id(f['child_id'])
    if u['is_parent'] == 'true':
        raise Fail(400, 'Not a child')
    return u


@endpoint
def update_child(f, arg):
    need(f, 'rooms')
    u = child(f)
    u['room_permissions'] = perms(f['rooms'])
    notify('Child updated', '%s can now use rooms %s' % (u['name'], u['room_permissions']))
    return {'INFO': 'Child updated successfully'}


@endpoint
def delete_child(f, arg):
    u = child(f)
    del users[u['phone']]
    notify('Child deleted', '%s (%s) was removed' % (u['name'], u['phone']))
    return {'INFO': 'Child deleted successfully'}


@endpoint
def get_user_notification(f, arg):
    user(arg)
    return {'notifications': notes, 'INFO': 'Notifications found' if notes else 'No Notifications exists.'}


def describe(dev, message):
    room = ROOM_OF[dev]
    types = {d['action']: d['type'] for e in room['roomd'] for d in e['device']}
    return '%s %s %s' % (room['name'], types.get(message[:1], message[:1]), 'off' if message[1:] == '0' else 'on')


@endpoint
def schedule_device(f, arg):
    need(f, 'device_id', 'message', 'fire_date')
    if f['device_id'] not in ROOM_OF:
        raise Fail(404, 'Device does not exist')
    nums = re.findall(r'\d+', f['fire_date'])
    if len(nums) != 6:
        raise Fail(400, 'fire_date must be Y-M-DTh:m:s')
    s = {'id': new_id(), 'message': f['message'], 'fire_time': '%04d-%02d-%02dT%02d:%02d:%02d' % tuple(map(int, nums))}
    schedules.setdefault(f['device_id'], []).append(s)
    notify('Schedule created', '%s at %s' % (describe(f['device_id'], s['message']), s['fire_time']))
    return {'INFO': 'Scheduled successfully', 'schedule_id': s['id']}


@endpoint
def get_schedules(f, arg):
    found = schedules.get(arg, [])
    return {'schedule_info': found, 'INFO': 'Schedules found' if found else 'No schedules exists.'}


@endpoint
def delete_schedule(f, arg):
    need(f, 'device_id', 'schedule_id')
    for s in schedules.get(f['device_id'], []):
        if str(s['id']) == f['schedule_id']:
            schedules[f['device_id']].remove(s)
            notify('Schedule deleted', '%s at %s' % (describe(f['device_id'], s['message']), s['fire_time']))
            return {'INFO': 'Schedule deleted succesfully'}
    raise Fail(404, 'Schedule does not exist')


def png(seed):  # a 32x32 picture of one colour
    rgb = bytes(random.Random(seed).randint(60, 220) for _ in range(3))
    raw = b''.join(b'\0' + rgb * 32 for _ in range(32))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 32, 32, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, ctype='application/json; charset=utf-8'):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def fields(self):
        url = urlsplit(self.path)
        f = dict(parse_qsl(url.query))
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ctype = self.headers.get('Content-Type', '')
        if ctype.startswith('multipart/'):
            msg = email.message_from_bytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body,
                                           policy=email.policy.HTTP)
            for part in msg.iter_parts():
                f[part.get_param('name', header='content-disposition')] = part.get_payload(decode=True).decode()
        elif body:
            f.update(parse_qsl(body.decode()))
        return url.path, f

    def do_GET(self):
        self.do_POST()

    def do_POST(self):
        path, f = self.fields()
        parts = [p for p in path.split('/') if p]
        if path.startswith('/media/'):
            return self.answer(200, png(path), 'image/png')
        if parts[:2] == ['stub', 'otp'] and len(parts) == 3:
            with lock:
                code = otps.get(parts[2])
            return self.answer(200, {'phone': parts[2], 'otp': code}) if code else self.answer(404, {'INFO': 'No OTP'})
        if parts == ['stub', 'reset']:
            with lock:
                reset()
            return self.answer(200, {'INFO': 'reset'})
        names = [i for i, p in enumerate(parts) if p in ENDPOINTS]
        if not names:
            return self.answer(404, {'INFO': 'No such endpoint'})
        arg = '/'.join(parts[names[-1] + 1:])
        try:
            with lock:
                out = json.dumps(ENDPOINTS[parts[names[-1]]](f, arg)).encode()
            self.answer(200, out)
        except Fail as e:
            self.answer(e.code, {'INFO': e.info})


if __name__ == '__main__':
    reset()
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[3]) if len(sys.argv) > 3 else 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(sys.argv[1], sys.argv[2])
    server.socket = ctx.wrap_socket(server.socket, server_side=True)
    print('backend on https://127.0.0.1:%d' % server.server_port, flush=True)
    server.serve_forever()
