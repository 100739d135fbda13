/*
 * The page side of the viewer's Cordova bridge: cordova.exec hands a call to the Java plugin
 * registered for the service (window._cordovaNative.exec), and MyPlugin names the actions of the
 * ECVNavigation plugin. "deviceready" fires once the document is loaded.
 */
(function() {
    var callbacks = {};
    var callbackId = 0;

    window.cordova = {
        exec: function(success, fail, service, action, args) {
            // Without callbacks no id is sent, and the plugin answers nothing.
            var id = null;
            if (success || fail) {
                id = service + (++callbackId);
                callbacks[id] = { success: success, fail: fail };
            }
            window._cordovaNative.exec(service, action, JSON.stringify(args || []), id);
        },
        callbackFromNative: function(id, ok, message) {
            var cb = callbacks[id];
            if (!cb) {
                return;
            }
            delete callbacks[id];
            if (ok && cb.success) {
                cb.success(message);
            } else if (!ok && cb.fail) {
                cb.fail(message);
            }
        },
        fireDocumentEvent: function(name) {
            var e = document.createEvent('Events');
            e.initEvent(name, false, false);
            document.dispatchEvent(e);
        }
    };

    function nav(action) {
        return function() {
            cordova.exec(null, null, 'ECVNavigation', action, Array.prototype.slice.call(arguments));
        };
    }

    window.MyPlugin = {};
    var actions = ['linkMe', 'linkNext', 'linkPrev', 'linkCalendar', 'linkQRCode', 'linkMap', 'linkOfflineMap',
        'linkNative', 'linkRSS', 'audioHandler', 'navigateCalendar', 'navigateCalendarDay', 'navigateEventContent',
        'navigateSupplierContent', 'navigatePackContent', 'navigateSightContent', 'navigateCalendarMonth',
        'linkContentWithEvent', 'addremoveMyEvent', 'gpsCoordinate', 'linkLeafletMap', 'linkOrderType',
        'linkCalculatorID', 'linkFileDownload', 'linkContentCategory', 'linkFavorites', 'linkPic', 'playAudio',
        'linkParent', 'linkChildren'];
    for (var i = 0; i < actions.length; i++) {
        window.MyPlugin[actions[i]] = nav(actions[i]);
    }

    document.addEventListener('DOMContentLoaded', function() {
        cordova.fireDocumentEvent('deviceready');
    }, false);
})();
