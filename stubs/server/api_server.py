#!/usr/bin/env python3
"""Stand-in for the ticketing API server, which can't be had here (see ../../README.md).

Answers the paths the app calls, from seed.json and the bookings it has taken, after checking
each request's OAuth 1.0 signature. It listens on 127.0.0.1 only and prints "port N" once ready.
Bookings, registered devices and push receipts are kept in the store file, read again at every
request. The payment page is the payment gateway's stand-in: it never marks a booking paid.

    python3 api_server.py [--port N] [--seed seed.json] [--store FILE]
"""
import argparse, base64, datetime, hashlib, hmac, json, os, tempfile, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, urlsplit

LOCK = threading.Lock()
SITE = 'https://www.travel-app.example/dev/bayar/selesai'


def pct(value):
    return quote(value, safe='~')


def now():
    return datetime.datetime.now()


def fmt(moment):
    return moment.strftime('%Y-%m-%d %H:%M:%S')


def signature_ok(method, path, params, consumer):
    given = params.get('oauth_signature')
    if given is None or params.get('oauth_consumer_key') != consumer['key']:
        return False
    pairs = sorted((pct(k), pct(v)) for k, v in params.items() if k != 'oauth_signature')
    query = '&'.join('%s=%s' % pair for pair in pairs)
    key = pct(consumer['secret']) + '&'
    if params.get('oauth_signature_method') == 'PLAINTEXT':
        return hmac.compare_digest(given, key)
    base = '&'.join([method, pct(path), pct(query)])
    expected = base64.b64encode(hmac.new(key.encode(), base.encode(), hashlib.sha1).digest()).decode()
    return hmac.compare_digest(given, expected)


class Api:
    def __init__(self, seed, store, base):
        self.seed, self.store, self.base = seed, store, base

    def load(self):
        if os.path.exists(self.store):
            with open(self.store) as f:
                return json.load(f)
        return {'bookings': {}, 'devices': {}, 'receipts': []}

    def save(self, state):
        """Written aside, then moved in place, so a reader never sees half a file."""
        with open(self.store + '.new', 'w') as f:
            json.dump(state, f, indent=1)
        os.replace(self.store + '.new', self.store)

    def fill(self, value):
        """Seed strings name this server as {base}."""
        return json.loads(json.dumps(value).replace('{base}', self.base))

    def agent(self, kode):
        return next((a for a in self.seed['agen'] if a['kode'] == kode), None)

    def route(self, ident):
        for routes in self.seed['jurusan'].values():
            for r in routes:
                if str(r['id']) == str(ident):
                    return r
        return None

    def schedule(self, kode):
        return next((j for j in self.seed['jadwal'] if j['kode'] == kode), None)

    def channel(self, kode):
        return next((c for c in self.seed['channel'] if c['kode'] == kode), None)

    def cells(self, layout):
        cells = []
        for row, line in enumerate(self.seed['layout'][layout]['rows'], 1):
            for col, no in enumerate(line.split(), 1):
                kind = no if no in ('S', 'K') else 'P'
                cells.append({'row': row, 'col': col, 'no': '' if no == 'K' else no, 'type': kind})
        return cells

    @staticmethod
    def cancelled(booking):
        return booking['statusPembayaran'] == 0 and booking['batasPembayaran'] < fmt(now())

    def taken(self, state, jadwal, tanggal):
        seats = []
        for b in state['bookings'].values():
            if b['kodeJadwal'] == jadwal and b['tanggalBerangkat'] == tanggal and not self.cancelled(b):
                seats += [p['nomorKursi'] for p in b['penumpang']]
        return seats

    @staticmethod
    def seat_price(jadwal, seat, count):
        promo = jadwal['promo'][-1] if jadwal['promo'] else None
        if promo is None:
            return jadwal['harga_tiket']
        if promo['kuota_id'] == '':
            cut = promo['kursi'] == '' or seat in promo['kursi'].split(',')
        else:
            cut = count <= promo['kuota']
        return jadwal['harga_tiket'] - (promo['potongan'] if cut else 0)

    # Each handler takes the params and the state and gives (status, message, results).

    def agen(self, p, state):
        agents = [dict(a) for a in self.seed['agen'] if p.get('ticketing') != '1' or a['ticketing'] == 1]
        start = datetime.datetime.combine(datetime.date.today(), datetime.time())
        for a in agents:
            days = a.pop('ticketingDays')
            a['ticketingLimit'] = {'minDate': int(start.timestamp() * 1000),
                                   'maxDate': int((start + datetime.timedelta(days=days)).timestamp() * 1000)}
            if p.get('terms') != '1':
                a['terms'] = ''
            a['payment'] = [{k: v for k, v in pay.items() if k != 'percent'} for pay in a['payment']]
        return 'OK', '', {'agen': agents}

    def version(self, p, state):
        return 'OK', '', {'version': self.seed['version']}

    def cabang(self, p, state):
        if self.agent(p.get('kode')) is None:
            return 'ERROR', 'Agen tidak ditemukan', None
        return 'OK', '', {'cabang': sorted(self.seed['cabang'][p['kode']], key=lambda c: c['kota'])}

    def jurusan(self, p, state):
        if self.agent(p.get('kode')) is None:
            return 'ERROR', 'Agen tidak ditemukan', None
        return 'OK', '', {'jurusan': self.seed['jurusan'][p['kode']]}

    def jadwal(self, p, state):
        try:
            day = datetime.date.fromisoformat(p.get('tanggal', '')).isoweekday()
        except ValueError:
            return 'ERROR', 'Tanggal tidak valid', None
        found = []
        for j in self.seed['jadwal']:
            if str(j['id_jurusan']) == p.get('jurusan') and day in j['hari']:
                seats = [c for c in self.cells(j['layout_kursi']) if c['type'] == 'P']
                found.append({'kode': j['kode'], 'jam_berangkat': j['jam_berangkat'], 'layout_kursi': j['layout_kursi'],
                              'jumlah_kursi': len(seats), 'jumlah_booking': len(self.taken(state, j['kode'], p['tanggal'])),
                              'harga_tiket': j['harga_tiket'], 'layout_id': j['layout_id'], 'promo': j['promo'] or ''})
        if not found:
            return 'ZERO_RESULTS', 'Jadwal tidak tersedia', None
        return 'OK', '', {'jadwal': found}

    def kursi(self, p, state):
        seats = self.taken(state, p.get('jadwal'), p.get('tanggal'))
        if not seats:
            return 'ZERO_RESULTS', 'Belum ada kursi terisi', None
        return 'OK', '', {'kursi': sorted(seats, key=int)}

    def layout(self, p, state):
        if p.get('kode') not in self.seed['layout']:
            return 'ZERO_RESULTS', 'Layout tidak ditemukan', None
        return 'OK', '', {'cols': self.seed['layout'][p['kode']]['cols'], 'kursi': self.cells(p['kode'])}

    def channels(self, p, state):
        return 'OK', '', {'channel': [{k: c[k] for k in ('kode', 'nama', 'terms', 'images')} for c in self.seed['channel']]}

    def fee(self, agen, kode):
        agent = self.agent(agen)
        return next((pay for pay in agent['payment'] if pay['kode'] == kode), None) if agent else None

    def admin(self, p, state):
        pay = self.fee(p.get('agen'), p.get('kode'))
        if pay is None:
            return 'ERROR', 'Metode pembayaran tidak tersedia', None
        return 'OK', '', {'agen': p['agen'], 'channel': pay['kode'], 'admin': pay['admin'],
                          'percent': pay['percent'], 'pertiket': pay['pertiket']}

    def promo(self, agen, id_jurusan, payment):
        return next((d for d in self.seed['diskon'] if d['agen'] == agen and str(d['id_jurusan']) == str(id_jurusan)
                     and d['payment'] in ('', payment)), None)

    def diskon(self, p, state):
        d = self.promo(p.get('agen'), p.get('id_jurusan'), p.get('payment'))
        if d is None:
            return 'ERROR', 'Tidak ada promo', None
        return 'OK', '', {'diskon': {'jumlah': d['jumlah'], 'kode': d['kode']}}

    def voucher(self, p, state):
        v = next((v for v in self.seed['voucher'] if v['code'] == p.get('kode')), None)
        if v is None:
            return 'ERROR', 'Voucher tidak ditemukan', None
        if v['expired'] < datetime.date.today().isoformat():
            return 'ERROR', 'Voucher sudah kedaluwarsa', None
        return 'OK', '', v

    def book(self, p, state):
        jadwal, route = self.schedule(p.get('kode_jadwal')), self.route(p.get('id_jurusan'))
        agent, channel = self.agent(p.get('kode_agen')), self.channel(p.get('payment'))
        pay = self.fee(p.get('kode_agen'), p.get('payment'))
        if None in (jadwal, route, agent, channel, pay):
            return 'ERROR', 'Data pemesanan tidak lengkap', None
        seats = [s for s in p.get('nomor_kursi', '').split(',') if s]
        free = [c['no'] for c in self.cells(jadwal['layout_kursi']) if c['type'] == 'P']
        taken = self.taken(state, jadwal['kode'], p.get('tanggal_berangkat'))
        if not seats:
            return 'ERROR', 'Kursi belum dipilih', None
        for seat in seats:
            if seat not in free or seat in taken:
                return 'ERROR', 'Kursi %s sudah dipesan' % seat, None
        names = [n for n in p.get('nama_penumpang', '').split(',') if n]
        kode = '%s%05d' % (agent['kode'], len(state['bookings']) + 1)
        harga = sum(self.seat_price(jadwal, s, len(seats)) for s in seats)
        promo = self.promo(agent['kode'], route['id'], channel['kode']) if p.get('kode_diskon') else None
        # as the app reads it: above 1 an amount, else a share of the price
        diskon = (promo['jumlah'] if promo['jumlah'] > 1 else int(harga * promo['jumlah'])) if promo else 0
        voucher = self.voucher({'kode': p.get('voucher')}, state)
        diskon += voucher[2]['nominal'] if voucher[0] == 'OK' else 0
        admin = int(harga * pay['percent'] / 100) if pay['percent'] else pay['admin']
        if diskon >= harga:
            diskon, admin = harga, 0
        page = channel['page']
        booking = {
            'kodeBooking': kode, 'kodePembayaran': '8808%08d' % (int(time.time()) % 10 ** 8),
            'kodeJadwal': jadwal['kode'], 'agen': agent['nama'], 'agenImages': agent['logo'],
            'hargaTiket': harga, 'diskon': diskon, 'biayaAdmin': admin, 'totalHarga': harga - diskon + admin,
            'cabangAsal': route['cabangAsal'], 'cabangTujuan': route['cabangTujuan'],
            'kotaAsal': route['kotaAsal'], 'kotaTujuan': route['kotaTujuan'],
            'tanggalBerangkat': p.get('tanggal_berangkat'), 'jamBerangkat': jadwal['jam_berangkat'],
            'waktuPesan': fmt(now()), 'batasPembayaran': fmt(now() + datetime.timedelta(hours=self.seed['paymentHours'])),
            'namaPemesan': p.get('nama_pemesan'), 'alamatPemesan': p.get('alamat_pemesan'),
            'emailPemesan': p.get('email_pemesan'), 'telpPemesan': p.get('telp_pemesan'),
            'penumpang': [{'nama': names[i] if i < len(names) else p.get('nama_pemesan'), 'nomorKursi': s,
                           'nomorTiket': '%s-%s' % (kode, s)} for i, s in enumerate(seats)],
            'statusPembayaran': 0, 'waktuPembayaran': '', 'jenisPembayaran': channel['nama'],
            'paymentChannel': channel['kode'], 'paymentImages': channel['images'],
            'paymentUrl': '' if page == 'none' else '{base}/bayar/' + kode,
            'paymentData': {'order_id': kode, 'gross_amount': str(harga - diskon + admin)} if page == 'post' else {},
        }
        state['bookings'][kode] = booking
        return 'OK', '', {'kodeBooking': kode, 'kodePembayaran': booking['kodePembayaran'],
                          'noTiket': [t['nomorTiket'] for t in booking['penumpang']],
                          'batasPembayaran': booking['batasPembayaran'], 'paymentUrl': booking['paymentUrl'],
                          'paymentData': booking['paymentData']}

    def cek(self, p, state):
        b = state['bookings'].get(p.get('kode', '').upper())
        if b is None or b['emailPemesan'].lower() != p.get('email', '').lower():
            return 'ZERO_RESULTS', 'Pemesanan tidak ditemukan', None
        found = dict(b, flagBatal=1 if self.cancelled(b) else 0)
        del found['kodeJadwal']
        return 'OK', '', found

    def register(self, p, state):
        state['devices'][p.get('reg_id', '')] = {k: p.get(k, '') for k in ('device', 'imei', 'indication')}
        return 'OK', '', {'reg_id': p.get('reg_id', '')}

    def receive(self, p, state):
        state['receipts'].append({'push_id': p.get('push_id', ''), 'reg_id': p.get('reg_id', ''), 'time': fmt(now())})
        return 'OK', '', {'push_id': p.get('push_id', '')}

    ROUTES = {
        ('GET', '/v2/agen.json'): agen, ('GET', '/v2/apps/version.json'): version,
        ('GET', '/v2/agen/cabang.json'): cabang, ('GET', '/v2/agen/jurusan.json'): jurusan,
        ('GET', '/v2/jadwal.json'): jadwal, ('GET', '/v2/reservasi/kursi.json'): kursi,
        ('GET', '/v2/kursi/layout.json'): layout, ('GET', '/v2/payment/channel.json'): channels,
        ('GET', '/v2/payment/admin.json'): admin, ('GET', '/v2/promo/diskon.json'): diskon,
        ('GET', '/v2/voucher/validate.json'): voucher, ('POST', '/v2/shuttle/reservasi/book.json'): book,
        ('GET', '/v2/reservasi/cek.json'): cek, ('POST', '/v2/fcm/register.json'): register,
        ('POST', '/v2/fcm/receive.json'): receive,
    }

    def answer(self, method, path, params):
        handler = self.ROUTES.get((method, path))
        if handler is None:
            return 404, {'status': 'ERROR', 'message': 'Tidak ditemukan: ' + path}
        if not signature_ok(method, path, params, self.seed['consumer']):
            return 401, {'status': 'ERROR', 'message': 'Signature tidak valid'}
        with LOCK:
            state = self.load()
            status, message, results = handler(self, params, state)
            if method == 'POST':
                self.save(state)
        reply = {'status': status, 'message': message}
        if results is not None:
            reply['results'] = self.fill(results)
        return 200, reply


class Handler(BaseHTTPRequestHandler):
    api = None

    def reply(self, code, body, kind):
        data = body.encode()
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def serve(self, method, body):
        url = urlsplit(self.path)
        if url.path.startswith('/bayar/'):
            kode = url.path.rsplit('/', 1)[1]
            return self.reply(200, '<html><body><h1>Pembayaran %s</h1><p>Halaman pembayaran tiruan: tidak ada '
                                   'pembayaran yang diproses.</p><a href="%s">Kembali ke aplikasi</a></body></html>'
                              % (kode, SITE), 'text/html')
        params = dict(parse_qsl(url.query if method == 'GET' else body, keep_blank_values=True))
        code, reply = self.api.answer(method, url.path, params)
        self.reply(code, json.dumps(reply), 'application/json')

    def do_GET(self):
        self.serve('GET', '')

    def do_POST(self):
        self.serve('POST', self.rfile.read(int(self.headers.get('Content-Length', 0))).decode())

    def log_message(self, *args):
        pass


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=0)
    parser.add_argument('--seed', default=os.path.join(here, 'seed.json'))
    parser.add_argument('--store', default=os.path.join(tempfile.gettempdir(), 'zena-api-store.json'))
    args = parser.parse_args()
    with open(args.seed) as f:
        seed = json.load(f)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    Handler.api = Api(seed, args.store, 'http://127.0.0.1:%d' % server.server_port)
    print('port %d' % server.server_port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
