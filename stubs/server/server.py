#!/usr/bin/env python3
"""Stand-in for the shop server (not served by any registry): the HTTP API the cashier app calls
under /api/ (as src/main/java/com/ke51/market/net/http/ServerApi/JavaServerApi.java calls it),
its websocket at /websocket, the two pay-host calls (smilePayInitialize, aliFacePayApk),
a LePass ad-report endpoint and tiny PNG images.
Python 3.11 standard library only; state is kept in memory, seeded from shop.json.

Usage:
  python3 stubs/server/server.py [--port 8808] [--data stubs/server/shop.json]
      serves on 127.0.0.1:PORT; point the app at http://127.0.0.1:PORT/api/
  python3 stubs/server/server.py push [--port 8808] [--mch-id ID] "message"
      sends {"sn":..,"act":"push","msg":message} to every connected websocket (POST /admin/push)
  python3 stubs/server/server.py expire [--port 8808]
      forgets every login token, so the next call answers SESSIONID_EXPIRE (POST /admin/expire)
  python3 stubs/server/server.py down|up [--port 8808]
      down: every /api/ call is dropped unanswered, as if the server were unreachable, its state
      kept; up: answered again (POST /admin/down, /admin/up)
  python3 stubs/server/server.py load [--port 8808] [--data stubs/server/shop2.json]
      the running server takes that data file (its state starts anew), the login tokens kept (POST /admin/load)
Other plain URLs: GET /pay/<no>[?method=alipay|wechat] = the customer pays a QR payment;
GET /admin/state = JSON dump of the state (orders, payments, members, records, ad reports,
websocket pings received, open sockets).

Every API call is a form-encoded POST; envelope {errcode, errmsg, result}: "0" ok, "1" refused
(errmsg in Chinese), "2" still paying, "SESSIONID_EXPIRE" = token missing or unknown.
"""
import argparse, base64, datetime, hashlib, json, math, os, random, secrets, struct
import sys, threading, urllib.parse, urllib.request, zlib
from decimal import Decimal, InvalidOperation
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOCK = threading.RLock()
S = {}            # state: shop, categories, products, members, orders, payments, records, ...
TOKENS = {}       # token -> shop phone
SOCKETS = []      # open websockets: dicts {sock, sn, mch_id, lock}
OUTAGE = {"down": False}   # /admin/down: the API unreachable
BASE = ""         # http://127.0.0.1:PORT


class Refuse(Exception):
    """errcode "1" (or another code) with a Chinese errmsg."""
    def __init__(self, msg, code="1"):
        super().__init__(msg)
        self.code = code


# ---------------------------------------------------------------- helpers
def now(fmt="%Y-%m-%d %H:%M:%S"):
    return datetime.datetime.now().strftime(fmt)


def dec(v, what="金额"):
    try:
        d = Decimal(str(v).strip())
    except (InvalidOperation, ValueError):
        raise Refuse(what + "格式错误")
    if not d.is_finite():
        raise Refuse(what + "格式错误")
    return d


def yuan(d):
    """Decimal yuan -> "12.5" (no trailing zeros)."""
    s = f"{Decimal(d).quantize(Decimal('0.01')):f}"
    return s.rstrip("0").rstrip(".") if "." in s else s


def cents_of(v, what="金额"):
    """Whole cents sent by the app ("1250"; "1250.0" tolerated)."""
    d = dec(v, what)
    if d <= 0 or d != d.to_integral_value():
        raise Refuse(what + "错误")
    return int(d)


def new_no(prefix):
    S["seq"] += 1
    return f"{prefix}{now('%Y%m%d%H%M%S')}{S['seq'] % 10000:04d}"


def page_of(rows, f, page_key="_page", size_key="_page_size", size_default=20, cap=0):
    try:
        page = max(1, int(f.get(page_key) or 1))
        size = max(1, int(f.get(size_key) or size_default))
        size = min(size, cap or size)
    except ValueError:
        raise Refuse("分页参数错误")
    last = max(1, math.ceil(len(rows) / size))
    return {"total": len(rows), "per_page": size, "current_page": page, "last_page": last,
            "data": rows[(page - 1) * size: page * size]}


def need(f, key, msg):
    v = (f.get(key) or "").strip()
    if not v:
        raise Refuse(msg)
    return v


def method_of_code(code):
    """Payment-code prefix -> the pay-method names the app uses (PayMethod, OrderListActivity)."""
    p = int(code[:2])
    if 10 <= p <= 15:
        return "微信支付"
    if 25 <= p <= 30:
        return "支付宝支付"
    return "刷码支付"


def check_auth_code(code):
    if len(code) != 18 or not code.isdigit():
        raise Refuse("付款码无效，请重新扫码")
    return method_of_code(code)


def member_by(key, value):
    for m in S["members"]:
        if value and m.get(key) == value:
            return m
    return None


def member_out(m):
    return {k: m.get(k) for k in ("id", "no", "name", "tel", "password", "wallet", "bonus", "create_time")}


def wallet_record(m, change, remark, biz_no):
    """change: Decimal yuan (+ credit, - debit); keeps a MemberConsumeRecord row."""
    m["wallet"] = yuan(dec(m["wallet"]) + change)
    S["records"].append({
        "no": new_no("W"), "biz_no": biz_no, "vip_no": m["no"], "vip_id": m["id"],
        "merchant_id": S["shop"]["merchant"]["id"], "price": yuan(change), "remark": remark,
        "amount": str(int(change * 100)), "left_amount": str(int(dec(m["wallet"]) * 100)),
        "merchant_name": S["shop"]["merchant"]["name"], "create_time": now()})


def add_payment(no, order_no, amount, status, method=None, auth_code="", channel="qrcode"):
    p = {"no": no, "order_no": order_no, "amount": amount, "status": status, "pay_method": method,
         "auth_code": auth_code, "merchant_id": S["shop"]["merchant"]["id"], "fee": "0",
         "pay_channel_id": channel, "create_time": now(), "pay_time": now() if status == "已支付" else ""}
    S["payments"].append(p)
    return p


def check_merchant(f):
    mid = (f.get("merchant_id") or "").strip()
    if mid and mid != S["shop"]["merchant"]["id"]:
        raise Refuse("商户不存在")


# ---------------------------------------------------------------- API handlers
# Each takes the form dict and returns the envelope's result (or (result, errmsg));
# raising Refuse answers its errcode/errmsg with a null result.
def login(f):
    user, psw = (f.get("username") or "").strip(), (f.get("password") or "").strip()
    if not user or not psw:
        raise Refuse("账号或密码不能为空")
    shop = S["shop"]
    ok = psw in (shop["password"], hashlib.md5(shop["password"].encode()).hexdigest())
    if user != shop["phone"] or not ok:
        raise Refuse("账号或密码错误")
    token = secrets.token_hex(16)
    TOKENS[token] = user
    return {"token": token}


def get_settings(f):
    s = S["shop"]
    return {k: s.get(k) for k in ("merchant", "booth", "setting", "head_pic_url", "avgScore")}


def pay_config(f):
    if not S["shop"].get("ali_face_pay"):
        raise Refuse("未开通刷脸支付")
    return {"ali_face_pay": S["shop"].get("ali_face_pay")}


def category_list(f):
    return [{"id": c["id"], "name": c["name"]} for c in S["categories"]]


def vip_card_auth(f):
    return dict(S["shop"]["vip_card_auth"])


def product_list(f):
    check_merchant(f)
    rows = sorted(S["products"], key=lambda p: int(p["id"]) if p["id"].isdigit() else 0)
    return page_of([dict(p) for p in rows], f, cap=S.get("max_page_size"))   # a product page is capped, like a real server's


PRODUCT_FIELDS = ("category_id", "name", "price", "cost", "unit", "bar_code", "pic_url", "qualified")


def product_add_edit(f):
    try:
        data = json.loads(f.get("product") or "")
        assert isinstance(data, dict)
    except (ValueError, AssertionError):
        raise Refuse("商品数据格式错误")
    change = {k: str(data[k]) for k in PRODUCT_FIELDS if data.get(k) is not None}
    for k in ("price", "cost"):
        if k in change and dec(change[k], "价格") < 0:
            raise Refuse("价格不合法")
    pid = (f.get("id") or "").strip()
    if pid:
        pro = next((p for p in S["products"] if p["id"] == pid), None)
        if pro is None:
            raise Refuse("商品不存在")
        if "price" in change:
            change["price"] = yuan(dec(change["price"]))
        pro.update(change)
        return dict(pro)
    if not change.get("name") or "price" not in change:
        raise Refuse("商品名称和价格不能为空")
    pro = {k: "" for k in PRODUCT_FIELDS}
    pro.update(change, id=str(max([int(p["id"]) for p in S["products"] if p["id"].isdigit()] + [0]) + 1))
    S["products"].append(pro)
    return dict(pro)


def order_create(f):
    no = need(f, "no", "订单号不能为空")
    try:
        o = json.loads(f.get("order") or "")
        assert isinstance(o, dict)
    except (ValueError, AssertionError):
        raise Refuse("订单数据格式错误")
    if o.get("no") and o["no"] != no:
        raise Refuse("订单号不一致")
    if any(x["no"] == no for x in S["orders"]):
        return {"no": no, "exists": True}          # sent twice (offline sync): stored once
    S["order_id"] += 1
    S["orders"].append({
        "id": str(S["order_id"]), "serial_no": str(o.get("serial_no") or ""), "no": no,
        "market_id": f.get("market_id") or S["shop"]["booth"]["market_id"],
        "merchant_id": S["shop"]["merchant"]["id"], "price": yuan(dec(o.get("price") or 0)),
        "fee": "0", "finish_time": o.get("finish_time") or now(), "create_time": now(),
        "prolist": o.get("prolist") or [], "paylist": o.get("paylist") or []})
    return {"no": no, "exists": False}


def order_list(f):
    date = (f.get("date") or now("%Y-%m-%d")).strip()
    rows = [o for o in S["orders"] if o["finish_time"].startswith(date)]
    rows.sort(key=lambda o: o["finish_time"], reverse=True)
    stat, total = {}, Decimal(0)
    for o in rows:
        total += dec(o["price"])
        for p in o["paylist"]:
            s = stat.setdefault(p.get("pay_method") or "", [0, Decimal(0)])
            s[0] += 1
            s[1] += dec(p.get("price") or 0)
    keys = ("id", "serial_no", "no", "market_id", "merchant_id", "price", "fee", "finish_time", "create_time")
    return {"list": page_of([{k: o[k] for k in keys} for o in rows], f, size_default=1000),
            "stat": {"count": str(len(rows)), "price": yuan(total)},
            "pay_stat": [{"pay_method": k, "count": str(v[0]), "price": yuan(v[1])} for k, v in stat.items()]}


def prepay(f):
    amount = cents_of(f.get("amount"))
    check_merchant(f)
    order_no = need(f, "no", "订单号不能为空")
    # not scanned yet: neither 已支付 nor 支付中 (the app shows "顾客正在支付" and locks the dialog on 支付中)
    p = add_payment(new_no("Q"), order_no, amount, "未支付")
    return {"no": p["no"], "url": f"{BASE}/pay/{p['no']}"}


def pay_detail(f):
    no = need(f, "no", "支付单号不能为空")
    p = next((x for x in S["payments"] if x["no"] == no), None)
    if p is None:
        raise Refuse("支付单不存在")
    paid = p["status"] == "已支付"
    return ({"appid": S["shop"]["ali_face_pay"].get("appid"), "merchant_id": p["merchant_id"],
            "auth_code": p["auth_code"], "pay_status": p["status"], "pay_method": p["pay_method"],
            "amount": p["amount"], "create_time": p["create_time"],
            "pay_method_list": [{"amount": p["amount"], "pay_method": p["pay_method"],
                                 "pay_no": p["no"], "type": "支付"}] if paid else []},
            "" if paid else "等待顾客付款")


def micropay(f):
    code = (f.get("auth_code") or "").strip()
    face = f.get("pay_scene") == "security_code"     # face pay sends the ftoken as auth_code
    if face and not code:
        raise Refuse("刷脸凭证无效")
    method = "支付宝支付" if face else check_auth_code(code)
    amount = cents_of(f.get("amount"))
    check_merchant(f)
    order_no = need(f, "order_no", "订单号不能为空")
    p = next((x for x in S["payments"] if x["order_no"] == order_no and x["auth_code"] == code), None)
    if p is None:
        # large amounts wait for the customer's password once, like a real payment code
        waiting = not face and amount > int(S.get("micropay_password_above") or 0) > 0
        p = add_payment(new_no("M"), order_no, amount, "支付中" if waiting else "已支付", method, code,
                        "face" if face else "micropay")
        if waiting:
            raise Refuse("用户支付中，需要输入密码", "2")
    elif p["status"] != "已支付":
        p.update(status="已支付", pay_time=now())
    return {"no": p["no"], "pay_method": p["pay_method"]}


def mobile_pay_list(f):
    check_merchant(f)
    date = (f.get("date") or now("%Y-%m-%d")).strip()
    rows = [p for p in S["payments"] if p["status"] == "已支付" and p["pay_time"].startswith(date)]
    rows.sort(key=lambda p: p["pay_time"], reverse=True)
    sum_of = lambda m: sum(p["amount"] for p in rows if m is None or p["pay_method"] == m)
    keys = ("amount", "create_time", "fee", "merchant_id", "no", "pay_channel_id", "pay_method", "pay_time")
    return {"stat": {"aliPay": str(sum_of("支付宝支付")), "weChat": str(sum_of("微信支付")),
                     "amount": str(sum_of(None)), "count": str(len(rows))},
            "list": page_of([{k: str(p[k]) for k in keys} for p in rows], f, size_default=1000)}


def card_wallet_pay(f):
    m = member_by("no", (f.get("card_no") or "").strip()) or member_by("card_id", (f.get("card_no") or "").strip())
    if m is None:
        raise Refuse("会员不存在")
    amount = Decimal(cents_of(f.get("amount"))) / 100
    limit = S["shop"]["vip_card_auth"].get("consume_limit") or 0
    if limit > 0 and amount > limit:
        raise Refuse(f"超过会员最大消费限额：{limit}")
    if dec(m["wallet"]) < amount:
        raise Refuse(f"会员余额不足，当前余额{m['wallet']}元")
    biz = new_no("C")
    wallet_record(m, -amount, "消费", biz)
    return {"no": biz, "vip": member_out(m)}


def vip_by_card(f):
    card = need(f, "card_id", "卡号不能为空")
    m = member_by("card_id", card)
    return member_out(m) if m else None          # null + "0" = card not bound


def vip_by_no(f):
    m = member_by("no", need(f, "vip_no", "会员卡号不能为空"))
    return member_out(m) if m else None


def vip_wallet_info(f):
    m = member_by("no", need(f, "vip_no", "会员卡号不能为空"))
    if m is None:
        raise Refuse("会员不存在")
    rows = [r for r in reversed(S["records"]) if r["vip_no"] == m["no"]]
    return page_of(rows, f, "page", "page_size", 50)


def bind_card(f):
    m = member_by("no", need(f, "vip_no", "会员卡号不能为空"))
    card = need(f, "card_id", "卡号不能为空")
    if m is None:
        raise Refuse("会员不存在")
    other = member_by("card_id", card)
    if other is not None and other is not m:
        raise Refuse("该卡已绑定其他会员")
    m["card_id"] = card
    return member_out(m)


def recharge_by_casher(f):
    m = member_by("no", need(f, "vip_no", "会员卡号不能为空"))
    if m is None:
        raise Refuse("会员不存在")
    amount, gift = dec(f.get("amount") or 0), dec(f.get("gift_amount") or 0, "赠送金额")
    if amount <= 0 or gift < 0:
        raise Refuse("充值金额错误")
    code = (f.get("auth_code") or "").strip()
    method = check_auth_code(code) if code else "现金支付"
    no = new_no("R")
    if code:
        # like micropay: a large amount waits once for the customer's password (cz_query_no set,
        # no order); the same code sent again completes it
        p = next((x for x in S["payments"] if x["auth_code"] == code and x["pay_channel_id"] == "recharge"), None)
        if p is None:
            waiting = int(amount * 100) > int(S.get("micropay_password_above") or 0) > 0
            add_payment(no, no, int(amount * 100), "支付中" if waiting else "已支付", method, code, "recharge")
            if waiting:
                return {"order": None, "cz_query_no": no, "vip": member_out(m)}, "用户支付中，需要输入密码"
        elif p["status"] == "支付中":
            p.update(status="已支付", pay_time=now())
            no = p["no"]
        else:
            raise Refuse("付款码已使用，请重新扫码")
    wallet_record(m, amount, "充值", no)
    if gift > 0:
        wallet_record(m, gift, "充值赠送", no)
    S["order_id"] += 1
    order = {"id": str(S["order_id"]), "no": no, "amount": str(int(amount * 100)),
             "gift_amount": str(int(gift * 100)), "shopping_card_id": m["id"], "comment": "",
             "pay_method": method, "pay_time": now(), "left_price": str(int(dec(m["wallet"]) * 100)),
             "left_handsel_price": "0", "remark": "会员充值", "create_time": now()}
    return {"order": order, "cz_query_no": "", "vip": member_out(m)}


def create_vip_and_recharge(f):
    name = need(f, "name", "姓名不能为空")
    no = need(f, "vip_no", "会员卡号不能为空")
    if member_by("no", no):
        raise Refuse("会员卡号已存在")
    card = (f.get("card_id") or "").strip()
    if card and member_by("card_id", card):
        raise Refuse("该卡已绑定其他会员")
    amount = dec(f.get("amount") or 0)
    if amount < 0:
        raise Refuse("充值金额错误")
    m = {"id": str(max([int(x["id"]) for x in S["members"] if x["id"].isdigit()] + [3000]) + 1),
         "no": no, "name": name, "tel": (f.get("phone") or "").strip(), "password": "", "wallet": "0",
         "bonus": 0, "create_time": now(), "card_id": card,
         "birthday": f.get("birthday") or "", "sex": f.get("sex") or ""}
    S["members"].append(m)
    if amount > 0:
        wallet_record(m, amount, "开卡充值", new_no("R"))
    return member_out(m)


def check_merchant_vip(f):
    check_merchant(f)
    return {"isVip": bool(S["shop"].get("is_vip"))}


def shop_part(key):
    def handler(f):
        check_merchant(f)
        return json.loads(json.dumps(S["shop"][key]))
    return handler


API = {k.lower(): v for k, v in {
    "Merchant/login": login, "Merchant/getSettings": get_settings, "Pay/getConfig": pay_config,
    "Product/getCategoryList": category_list, "vip/getVipCardAuth": vip_card_auth,
    "Merchant/productList": product_list, "Product/addEdit": product_add_edit,
    "Order/create": order_create, "Order/getOrderList": order_list, "Pay/prepay": prepay,
    "Pay/detail": pay_detail, "Pay/micropay": micropay, "Pay/mobilePayList": mobile_pay_list,
    "pay/cardWalletPay": card_wallet_pay, "vip/getVipByCardId": vip_by_card,
    "vip/getVipInfoByNo": vip_by_no, "vip/getVipWalletInfoByNo": vip_wallet_info,
    "vip/bindCardWithVipNo": bind_card, "vip/rechargeByCasher": recharge_by_casher,
    "vip/createVipAndRecharge": create_vip_and_recharge, "Vip/checkMerchantVip": check_merchant_vip,
    "Merchant/getQrcode2": shop_part("qrcode"), "Market/getQrcodeBottom": shop_part("qrcode_bottom"),
    "Merchant/getScrollShowV2": shop_part("scroll_show_v2"), "Merchant/getScrollShow": shop_part("scroll_show"),
}.items()}


# ---------------------------------------------------------------- the pay host (not envelopes)
def smile_pay_init(f):
    if not (f.get("dev_info") or "").strip():
        return {"code": "40004", "msg": "缺少参数dev_info"}
    zim = secrets.token_hex(12)
    S["smile"].append({"zim_id": zim, "dev_info": f["dev_info"], "time": now()})
    return {"code": "10000", "msg": "Success", "zim_id": zim,
            "zim_init_client_data": base64.b64encode(json.dumps({"zim_id": zim}).encode()).decode()}


def face_pay_apk(f):
    return {"errcode": "0", "errmsg": "", "last_ver": S["apk_ver"], "url": f"{BASE}/static/smile.apk"}


PAY_HOST = {"smilepayinitialize": smile_pay_init, "alifacepayapk": face_pay_apk}


# ---------------------------------------------------------------- tiny PNGs
def png(name, w=96, h=54):
    c = hashlib.md5(name.encode()).digest()[:3]
    raw = b"".join(b"\x00" + c * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- websocket (RFC 6455)
WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"


def ws_frame(text, opcode=1):
    data = text.encode() if isinstance(text, str) else text
    n = len(data)
    head = bytes([0x80 | opcode]) + (bytes([n]) if n < 126 else
                                     struct.pack(">BH", 126, n) if n < 65536 else struct.pack(">BQ", 127, n))
    return head + data


def ws_read(rfile):
    """-> (opcode, payload bytes) or None at EOF. Client frames are masked."""
    h = rfile.read(2)
    if len(h) < 2:
        return None
    opcode, n = h[0] & 0x0F, h[1] & 0x7F
    if n == 126:
        n = struct.unpack(">H", rfile.read(2))[0]
    elif n == 127:
        n = struct.unpack(">Q", rfile.read(8))[0]
    mask = rfile.read(4) if h[1] & 0x80 else b"\0\0\0\0"
    data = rfile.read(n)
    return opcode, bytes(b ^ mask[i % 4] for i, b in enumerate(data))


def ws_send(c, text, opcode=1):
    with c["lock"]:
        c["sock"].sendall(ws_frame(text, opcode))


def push(msg, mch_id=""):
    with LOCK:
        clients = [c for c in SOCKETS if not mch_id or c["mch_id"] == mch_id]
    sent = 0
    for c in clients:
        try:
            ws_send(c, json.dumps({"sn": c["sn"], "act": "push", "msg": msg}, ensure_ascii=False))
            sent += 1
        except OSError:
            pass
    return sent


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (now("%H:%M:%S"), fmt % args))

    def reply(self, body, ctype="application/json; charset=utf-8", code=200):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def form(self):
        url = urllib.parse.urlsplit(self.path)
        n = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(n).decode("utf-8", "replace") if n else ""
        f = dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
        f.update(urllib.parse.parse_qsl(body, keep_blank_values=True))
        return url.path, f

    def do_POST(self):
        path, f = self.form()
        low = path.lower().rstrip("/")
        if OUTAGE["down"] and low.startswith("/api/"):
            self.close_connection = True          # no reply: the client sees the connection drop
            return
        if low.startswith("/api/") and low[5:] in API:
            return self.reply(self.api(low[5:], f))
        last = low.rsplit("/", 1)[-1]
        if last in PAY_HOST:
            with LOCK:
                return self.reply(PAY_HOST[last](f))
        if low == "/admin/push":
            return self.reply({"sent": push(f.get("msg") or "", f.get("mch_id") or "")})
        if low == "/admin/expire":
            with LOCK:
                n = len(TOKENS)
                TOKENS.clear()
            return self.reply({"expired": n})
        if low in ("/admin/down", "/admin/up"):
            OUTAGE["down"] = low == "/admin/down"
            return self.reply(OUTAGE)
        if low == "/admin/load":
            with LOCK:
                load(f.get("data") or "")
            return self.reply({"loaded": f.get("data")})
        self.reply({"errcode": "404", "errmsg": "接口不存在: " + path, "result": None}, code=404)

    def api(self, name, f):
        with LOCK:
            if name != "merchant/login" and f.get("token") not in TOKENS:
                return {"errcode": "SESSIONID_EXPIRE", "errmsg": "登录已过期，请重新登录", "result": None}
            try:
                r = API[name](f)
                r, msg = r if isinstance(r, tuple) else (r, "")
                return {"errcode": "0", "errmsg": msg, "result": r}
            except Refuse as e:
                return {"errcode": e.code, "errmsg": str(e), "result": None}

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        q = dict(urllib.parse.parse_qsl(url.query))
        path, low = url.path, url.path.lower()
        if low == "/websocket" and "websocket" in (self.headers.get("Upgrade") or "").lower():
            return self.websocket(q)
        if low.startswith("/pay/"):
            return self.customer_pays(path[5:], q.get("method") or "wechat")
        if low.startswith(("/static/", "/uploads/")):
            name = path.rsplit("/", 1)[-1]
            if name.endswith(".apk"):
                return self.reply(b"PK\x03\x04 stand-in face pay apk " + S["apk_ver"].encode(),
                                  "application/vnd.android.package-archive")
            return self.reply(png(name), "image/png")
        if low == "/lepass/ad":
            with LOCK:
                S["ad_reports"].append({"kind": "ad", "query": q, "time": now()})
            urls = [f"{BASE}/lepass/impression?slot={q.get('slot', '')}&n={i}" for i in (1, 2)]
            return self.reply({"adnum": 1, "ads": [{"impression_url": urls}]})
        if low == "/lepass/impression":
            with LOCK:
                S["ad_reports"].append({"kind": "impression", "query": q, "time": now()})
            return self.reply({"ok": True})
        if low == "/admin/state":
            with LOCK:
                return self.reply({k: v for k, v in S.items() if k != "seq"} | {"sockets": len(SOCKETS)})
        self.reply("not found\n", "text/plain; charset=utf-8", 404)

    def customer_pays(self, no, method):
        with LOCK:
            p = next((x for x in S["payments"] if x["no"] == no), None)
            if p is None:
                return self.reply("支付单不存在\n", "text/plain; charset=utf-8", 404)
            if p["status"] != "已支付":
                p.update(status="已支付", pay_time=now(),
                         pay_method="支付宝支付" if method.startswith("ali") else "微信支付")
            text = f"{p['pay_method']} 已支付 ¥{yuan(Decimal(p['amount']) / 100)} 支付单 {no}\n"
        self.reply(text, "text/plain; charset=utf-8")

    def websocket(self, q):
        key = self.headers.get("Sec-WebSocket-Key") or ""
        accept = base64.b64encode(hashlib.sha1((key + WS_GUID).encode()).digest()).decode()
        c = {"sock": self.connection, "sn": q.get("sn", ""), "mch_id": q.get("mch_id", ""),
             "lock": threading.Lock()}
        # listed before the handshake's answer (sent under its lock), so a push right after the app sees it open reaches it
        with c["lock"]:
            with LOCK:
                SOCKETS.append(c)
            self.wfile.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\n"
                              f"Connection: Upgrade\r\nSec-WebSocket-Accept: {accept}\r\n\r\n").encode())
            self.wfile.flush()
        self.log_message("websocket open sn=%s mch_id=%s", q.get("sn", ""), q.get("mch_id", ""))
        self.connection.settimeout(None)
        try:
            while True:
                fr = ws_read(self.rfile)
                if fr is None or fr[0] == 8:
                    try:
                        ws_send(c, fr[1][:2] if fr else b"", 8)
                    except OSError:
                        pass
                    break
                if fr[0] == 9:
                    ws_send(c, fr[1], 10)
                elif fr[0] == 1 and fr[1].decode("utf-8", "replace").strip() == "ping":
                    with LOCK:
                        S["pings"] += 1
                    ws_send(c, json.dumps({"sn": c["sn"], "act": "pong", "msg": ""}))
        except OSError:
            pass
        finally:
            with LOCK:
                SOCKETS.remove(c)
            self.close_connection = True
            self.log_message("websocket closed sn=%s", c["sn"])


# ---------------------------------------------------------------- start / commands
def load(path):
    text = open(path, encoding="utf-8").read().replace("{base}", BASE)
    data = json.loads(text)
    S.clear()
    S.update(shop=data["shop"], categories=data["categories"], products=data["products"],
             members=data["members"], micropay_password_above=data.get("micropay_password_above", 0),
             max_page_size=data.get("max_page_size", 0),
             orders=[], payments=[], records=list(data.get("records", [])), ad_reports=[], smile=[], pings=0, apk_ver="1.0.0",
             seq=random.randint(0, 9999), order_id=0)


def admin(port, path, fields):
    req = urllib.request.Request(f"http://127.0.0.1:{port}{path}",
                                 urllib.parse.urlencode(fields).encode(), method="POST")
    print(urllib.request.urlopen(req, timeout=10).read().decode())


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="stand-in shop server")
    ap.add_argument("command", nargs="?", default="serve", choices=("serve", "push", "expire", "down", "up", "load"))
    ap.add_argument("message", nargs="?", default="")
    ap.add_argument("--port", type=int, default=8808)
    ap.add_argument("--data", default=os.path.join(here, "shop.json"))
    ap.add_argument("--mch-id", default="", help="push: only sockets opened with this mch_id")
    a = ap.parse_intermixed_args()
    if a.command == "push":
        return admin(a.port, "/admin/push", {"msg": a.message, "mch_id": a.mch_id})
    if a.command in ("expire", "down", "up"):
        return admin(a.port, "/admin/" + a.command, {})
    if a.command == "load":
        return admin(a.port, "/admin/load", {"data": os.path.abspath(a.data)})
    global BASE
    BASE = f"http://127.0.0.1:{a.port}"
    load(a.data)
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    srv.daemon_threads = True
    print(f"shop server stand-in on {BASE}/api/  (websocket {BASE.replace('http', 'ws')}/websocket)", flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
