// The common part of my_gpx_map.html and my_leaflet_map.html: the tiles, the GPX track and the
// popup of a point. The pages ask their own "Android" bridge and pass the answers in.

function addTiles(map) {
    L.tileLayer('https://tile.openstreetmap.org/{z}/{x}/{y}.png', {
        maxZoom: 19, attribution: '&copy; OpenStreetMap'
    }).addTo(map);
}

function gpxSegments(text) {
    var segs = [];
    if (!text) return segs;
    var doc = new DOMParser().parseFromString(text, 'application/xml');
    var parts = [['trkseg', 'trkpt'], ['rte', 'rtept']];
    for (var k = 0; k < parts.length; k++) {
        var els = doc.getElementsByTagName(parts[k][0]);
        for (var s = 0; s < els.length; s++) {
            var pts = els[s].getElementsByTagName(parts[k][1]), seg = [];
            for (var p = 0; p < pts.length; p++) {
                seg.push([parseFloat(pts[p].getAttribute('lat')), parseFloat(pts[p].getAttribute('lon'))]);
            }
            if (seg.length) segs.push(seg);
        }
    }
    return segs;
}

// Draws the track of the GPX text and widens the bounds by it; returns its segments.
function addGpxTrack(map, bounds, text) {
    var segs = gpxSegments(text);
    for (var s = 0; s < segs.length; s++) {
        bounds.extend(L.polyline(segs[s], { color: '#d03030', weight: 4 }).addTo(map).getBounds());
    }
    return segs;
}

function button(label, action) {
    var b = document.createElement('button');
    b.textContent = label;
    b.onclick = action;
    return b;
}

// Fills the box with the title, the description (HTML) and the buttons; returns the box.
function fillPopup(box, titleText, descHtml, buttonList) {
    var title = document.createElement('div');
    title.className = 'title';
    title.textContent = titleText;
    var desc = document.createElement('div');
    desc.innerHTML = descHtml;
    var buttons = document.createElement('div');
    buttons.className = 'buttons';
    for (var b = 0; b < buttonList.length; b++) {
        buttons.appendChild(buttonList[b]);
    }
    box.appendChild(title);
    box.appendChild(desc);
    box.appendChild(buttons);
    return box;
}
